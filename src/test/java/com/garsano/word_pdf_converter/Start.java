/*
 * Walks the app once and records each screen. Storage is granted before the first capture of the
 * main screen. A docx property takes precedence over a pdf one, and with neither set only the main
 * screen is captured. After a conversion, the viewer opens from whatever intent the main screen
 * started; a PDF path opens through a system VIEW intent resolved like any other app's request.
 */
package com.garsano.word_pdf_converter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android does, here under Robolectric (run by the README's start command, not
 * by the test command). With -Ddocx=FILE the fab's picker answers with that file and the save
 * dialog with a file under target/; with -Dpdf=FILE another app hands that PDF to the viewer
 * (-Dpassword=... answers a password dialog). It prints what the screens show and writes a PNG of
 * each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity main = Host.startLauncher();
        Host.grantStorage(main);
        show("main", main);
        String docx = System.getProperty("docx");
        String pdf = System.getProperty("pdf");
        if (docx != null) {
            File out = Host.convert(main, new File(docx), new File("target"));
            // A null result means no PDF was written, and the latest toast's text tells why.
            if (out == null) {
                System.out.println("No PDF: " + toastText());
                show("main", main);
                return;
            }
            System.out.println("PDF saved: " + out);
            show("main", main);
            // Opens the activity the main screen asked for after saving, using that exact intent.
            view(shadowOf(main).getNextStartedActivity());
        } else if (pdf != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Host.uriOf(new File(pdf)), "application/pdf");
            view(intent);
        }
    }

    private static void view(Intent intent) throws Exception {
        // Resolving through the package manager lets the manifest pick the activity, as it would
        // for another app; the class is then loaded by that name.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity viewer = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        Host.idleUntil(() -> viewer.getTitle().toString().contains("/") || ShadowDialog.getLatestDialog() != null, 20);
        // Only an AlertDialog counts as the password prompt. An unset password property answers
        // with an empty string.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            System.out.println("Password dialog shown");
            Host.enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), System.getProperty("password", ""));
            Host.idleUntil(() -> viewer.getTitle().toString().contains("/"), 20);
        }
        System.out.println("Viewer title: " + viewer.getTitle());
        show("viewer", viewer);
    }

    private static String toastText() {
        // No toast, or a toast without a custom view, gives an empty string.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? "" : ((TextView) view.findViewById(R.id.txtsms)).getText().toString();
    }

    private static void show(String name, Activity activity) throws IOException {
        if (activity instanceof MainActivity) {
            System.out.println("Main screen rows:");
            for (String row : Host.rows(activity)) {
                System.out.println("  " + row);
            }
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Android refuses a zero width or
        // height here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to target under the working directory. Calling show twice with "main"
        // overwrites main.png, so only the last state is kept.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
