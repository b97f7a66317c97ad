/*
 * Binds a list of FileModel records to a RecyclerView, showing each file's icon, name without its
 * extension, date and size. It uses a list or a grid row depending on the layout manager's span
 * count. Each row opens its file when tapped and has a popup menu to open, delete or share it.
 * What open and delete do depends on the static MainActivity.tabIndex: tab 0 works with .docx
 * files and the all-files table, and tab 1 works with .pdf files and the recent table. The adapter
 * keeps the caller's list itself, so removals made here change that list.
 */
package com.garsano.word_pdf_converter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

    public class FlexAdapter extends RecyclerView.Adapter<FlexAdapter.ViewHolder> {

        /**
         * Kept by reference, not copied; a delete removes the entry from this same list, so the
         * caller sees the change.
         */
        private final List<FileModel> records;
        private final Context context;
        private final GridLayoutManager layoutManager;
        /**
         * Used only by the delete action, to remove the matching database row by file name.
         */
        private final SQLiteDbHelper dbHelper;

        public FlexAdapter(Context context, @NonNull GridLayoutManager gridLayoutManager, List<FileModel> listItem) {
            this.records = listItem;
            this.layoutManager = gridLayoutManager;
            this.context = context;
            dbHelper = new SQLiteDbHelper(context);
        }

        /**
         * The int values are what getItemViewType returns and what onCreateViewHolder checks to
         * pick a layout.
         */
        private enum ViewType {

            LST(1),

            GRD(2);

            private final int value;

            ViewType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = null;
            // Only the LST value picks the list row; any other view type gets the grid layout.
            if (viewType == ViewType.LST.getValue()) {
                v = inflater.inflate(R.layout.list_layout, parent, false);

            } else {

                v = inflater.inflate(R.layout.grid_layout, parent, false);

            }
            return new ViewHolder(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            final FileModel fileModel = records.get(position);
            final String filename = fileModel.getFilename();

            // A record with no name returns before any view text or listener is set for this
            // position.
            if (filename == null){
                return;
            }

            TextView txt_filename = holder.txt_filename;
            TextView txt_date = holder.txt_date;
            ImageButton bt_more = holder.bt_more;
            ImageView icon = holder.icon;

            // The check is case-sensitive and only looks at the end of the name; every other name,
            // such as ".pdf" or ".DOCX", gets the PDF thumbnail.
            if (filename.endsWith("docx")) {
                icon.setImageResource(R.drawable.docx_icon);
            } else {
                icon.setImageResource(R.drawable.pdf_thumb);
            }

            String strDate = getFormattedDate(fileModel.getCalendar().getTime());
            // Cuts at the first dot, so "report.v2.pdf" shows as "report"; a name with no dot
            // makes indexOf return -1, and substring then throws.
            txt_filename.setText(filename.substring(0, filename.indexOf(".")));

            // A stored size that starts with "0", such as "0 Kb", is replaced by the live length
            // read from the document URI. If no DocumentFile is returned, only the date is shown.
            if (fileModel.getFsize().startsWith("0")){
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(fileModel.getFilepath()));
                if (documentFile != null){
                    txt_date.setText(strDate + "   " + getFileSize(documentFile.length()));
                }
                else{
                    txt_date.setText(strDate + "   ");
                }

            }
            else{
                txt_date.setText(strDate + "   " + fileModel.getFsize());
            }
            // A new popup menu is built on every tap of the more button, and each item handler
            // uses the fileModel and position captured in this bind.
            bt_more.setOnClickListener(view -> {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popmenu, popup.getMenu());
                popup.getMenu();

                //adding click listener
                popup.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.open:
                            // Open only acts when the file type matches the tab: PDFs on tab 1 go
                            // to the in-app viewer and .docx files on tab 0 go to an external app.
                            // Any other pair does nothing.
                            if (fileModel.getFilename().endsWith("pdf") && MainActivity.tabIndex == 1){
                                startPdfViewActivity(fileModel);
                            }
                            else if(MainActivity.tabIndex == 0 && fileModel.getFilename().endsWith("docx")){
                                openDocx(fileModel);
                            }
                            break;
                        case R.id.delete:
                            new AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.deldiatitle))
                                    .setMessage(MainActivity.tabIndex == 0 ?
                                            context.getString(R.string.delconfirm) : context
                                                    .getString(R.string.delrconfirm))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        // The list entry is removed at the position captured when
                                        // the row was bound, and then the whole list is redrawn.
                                        // The database row is deleted by file name from the table
                                        // that matches the tab; any other tab value removes
                                        // nothing.
                                        if (MainActivity.tabIndex == 0) {
                                            records.remove(position);
                                            notifyDataSetChanged();
                                            dbHelper.deleteFile(filename);
                                        } else if(MainActivity.tabIndex == 1) {
                                            records.remove(position);
                                            notifyDataSetChanged();
                                            dbHelper.deleteRecent(filename);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();

                            break;
                        case R.id.share:
                            // The stored path is treated as a document URI string, not a
                            // file-system path.
                            DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(fileModel.getFilepath()));
                            shareFile(documentFile);
                            break;
                    }
                    return true;
                });
                //displaying the popup
                popup.show();
            });

            // Tapping the row follows the same tab and type rule as the menu's Open item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fileModel.getFilename().endsWith("pdf") && MainActivity.tabIndex == 1) {
                       startPdfViewActivity(fileModel);
                    }
                    else if(MainActivity.tabIndex == 0 && fileModel.getFilename().endsWith("docx")){
                        openDocx(fileModel);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public int getItemViewType(int position) {

            // A span count of 1 means a single column, so the list row is used; any larger count
            // uses the grid row.
            if (layoutManager.getSpanCount() == 1)
                return ViewType.LST.getValue();
            else
                return ViewType.GRD.getValue();
        }

        /**
         * The viewer gets the stored path string under the "uri" key along with MainActivity's
         * view action. If the activity cannot be found, the exception is printed and nothing else
         * happens.
         */
        private void startPdfViewActivity(FileModel fileModel) {
            Intent intentStart = new Intent(context, PdfViewActivity.class);
            intentStart.setAction(MainActivity.VIEW_ACTION);
            intentStart.putExtra("uri", fileModel.getFilepath());
            try {
                context.startActivity(intentStart);
            }
            catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }

        /**
         * Integer division truncates at each step: 1,572,864 bytes gives kb = 1536, which is 1024
         * or more, so it returns "1 Mb"; 1,000 bytes gives "0 Kb".
         */
        public static String getFileSize(long size) {
            long kb = size / 1024;
            if (kb >= 1024) {
                return (kb / 1024) + " Mb";
            }
            return (kb) + " Kb";
        }

        /**
         * Asks another app to view the document using the Word MIME type and read access to the
         * URI. NEW_TASK lets the call start from a non-activity context. If no app handles it, the
         * exception is caught and the call returns quietly.
         */
        private void openDocx(@NonNull FileModel fileModel){
            try
            {
                Intent objIntent = new Intent(Intent.ACTION_VIEW);
                objIntent.addCategory(Intent.CATEGORY_DEFAULT);
                objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse(fileModel.getFilepath());

                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                objIntent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                context.startActivity(objIntent);
            }
            catch (ActivityNotFoundException  e)
            {
                e.getMessage();
            }
        }

        @NonNull
        private static String getFormattedDate(Date date) {
            // A new formatter is made on each call; it gives a three-letter English month, a
            // two-digit day and a four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            return dateFormat.format(date);
        }

        /**
         * The MIME type is picked from the name's ending: "docx" gives the Word type and anything
         * else gives PDF. Both read and write access are granted to the receiving app, and the
         * user picks the target app from a chooser.
         */
        private void shareFile(@NonNull DocumentFile file){
            Uri contentUri = file.getUri();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(file.getName().endsWith("docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(Intent.createChooser(shareIntent, "Share file via"));
            } catch (Exception e) {
                Log.e("download=", Objects.requireNonNull(e.getMessage()));
            }
        }

        /**
         * Caches the four child views by id from whichever layout was inflated, so both the list
         * and grid layouts need the same ids.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_filename;
            TextView txt_date;
            ImageButton bt_more;
            ImageView icon;

            public ViewHolder(View view) {
                super(view);
                txt_filename = view.findViewById(R.id.txt_filename);
                txt_date = view.findViewById(R.id.txt_moddate);
                bt_more = view.findViewById(R.id.btmore);
                icon = view.findViewById(R.id.icon);
            }
        }


    }
