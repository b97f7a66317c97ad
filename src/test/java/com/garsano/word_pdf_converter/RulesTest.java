/*
 * Checks the app's plain rules under Robolectric: the three file-size labels, the file-list
 * comparator, the ordering of PDF items by their bottom edge, and the database upgrade. Each rule
 * gets a small fixed input whose expected output differs from the input order.
 */
package com.garsano.word_pdf_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.itextpdf.text.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.LongFunction;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void sizeLabelsStepDownInWholeKbAndMb() {
        // All three copies of getFileSize must give the same label for each size.
        for (LongFunction<String> label : Arrays.<LongFunction<String>>asList(MainActivity::getFileSize,
                FlexAdapter::getFileSize, PdfViewActivity::getFileSize)) {
            // Labels truncate rather than round: 1023 bytes is under one Kb and shows 0 Kb, and
            // 1536 shows 1 Kb, not 2.
            assertEquals("0 Kb", label.apply(1023));
            assertEquals("1 Kb", label.apply(1536));
            assertEquals("1023 Kb", label.apply(1024 * 1024 - 1));
            assertEquals("1 Mb", label.apply(1024 * 1024));
            // 5,000,000 / 1,048,576 is about 4.77, which shows as 4 Mb.
            assertEquals("4 Mb", label.apply(5_000_000));
        }
    }

    private static FileModel file(String name, int day) {
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.JANUARY, day);
        return new FileModel(date, name, "content://x/" + name, "1 Kb");
    }

    private static List<String> sorted(String orderBy, boolean ascending) {
        // Listed as b, c, a with days 1, 3, 2, so neither name order nor date order matches the
        // input.
        List<FileModel> files = new ArrayList<>(Arrays.asList(file("b", 1), file("c", 3), file("a", 2)));
        files.sort(new MyComparator(orderBy, ascending));
        List<String> names = new ArrayList<>();
        files.forEach(file -> names.add(file.getFilename()));
        return names;
    }

    @Test
    public void comparatorOrdersByDateOrByNameEitherWay() {
        assertEquals(Arrays.asList("b", "a", "c"), sorted("date", true));
        assertEquals(Arrays.asList("c", "a", "b"), sorted("date", false));
        assertEquals(Arrays.asList("a", "b", "c"), sorted("name", true));
        assertEquals(Arrays.asList("c", "b", "a"), sorted("name", false));
    }

    @Test
    public void itemsOnOnePageRunDownByTheirBottomsAsNumbers() {
        List<Float> bottoms = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        for (float bottom : new float[]{99, 100}) {
            Item item = new Item();
            // Rectangle takes left, bottom, right, top. Expecting 100 before 99 means larger
            // bottoms come first as numbers; a descending string compare would put "99" first.
            item.rectangle = new Rectangle(0, bottom, 10, bottom + 10);
            items.add(item);
        }
        items.sort(new ItemComparator());
        items.forEach(item -> bottoms.add(item.rectangle.getBottom()));
        assertEquals(Arrays.asList(100f, 99f), bottoms);
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        SQLiteDbHelper db = new SQLiteDbHelper(RuntimeEnvironment.getApplication());
        db.addFile(file("a.docx", 1));
        // Going from version 1 to 2 must drop the stored row, so the file is no longer listed.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.isExistList("a.docx"));
    }
}
