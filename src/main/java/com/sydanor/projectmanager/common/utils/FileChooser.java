/*
 * Dialog for browsing external storage and picking either a directory or a file. The constructor
 * builds the dialog, wires the buttons and the list, and lists the external storage root; show
 * only displays it. showDirectory rebuilds the list for a folder as a ".." row (except at a
 * filesystem root), then sorted folders, then, in file mode, sorted files matching the filter.
 * FileAdapter picks each row's icon from that layout. Tapping a folder or ".." navigates, tapping
 * a file records it, and OK reports the current folder or the recorded file to the listener set
 * through the chained setters.
 */
package com.sydanor.projectmanager.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Calendar;

public class FileChooser {

    private final Activity activity;
    private ListView listView;
    private Dialog dialog;
    private File currentDir;
    /**
     * Replaced by the constructor argument. Null accepts every file, "image" accepts jpg, png and
     * gif endings, and anything else is matched as a name suffix.
     */
    private String filter = "mab";
    /**
     * 0 picks a directory, 1 picks a file; only mode 1 lists files and shows the warning row.
     */
    private int mode;
    private TextView warningView;
    private OnFileSelectedListener fileListener;
    /**
     * File tapped in the current listing; it is cleared at the start of every tap, so moving to
     * another folder drops it.
     */
    private File selectedFile;
    private OnDirectorySelectedListener folderListener;
    /**
     * Starts empty and is refilled only in mode 1, so in mode 0 the listing holds folders alone.
     */
    private File[] filteredFiles = {};

    public FileChooser(final Activity activity, int mode, final String filter) {
        this.activity = activity;
        this.mode = mode;
        this.filter = filter;
        dialog = new Dialog(activity);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.file_chooser, null);

        Button okBtn = (Button) dialogView.findViewById(R.id.buttonExplorerOk);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.buttonExplorerCancel);
        warningView = (TextView) dialogView.findViewById(R.id.textView20);

        // The warning row is only made visible when choosing a file.
        if (this.mode == 1) {
            if (filter == "ipm") {
                warningView.setText("Warning: Restoring will delete all existing new affirmations.");
            }
            warningView.setVisibility(View.VISIBLE);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mode == 0) {
                    if (filter == "ipm") {
                        BackupManager backupManager = new BackupManager(activity);
                        Calendar cal = Calendar.getInstance();
                        String fileName = "MyAffBackup" + cal.get(Calendar.YEAR) +
                                cal.get(Calendar.MONTH) + cal.get(Calendar.DATE);
                    } else {
                        // The folder listener is optional; without one OK just closes the dialog.
                        if (folderListener != null) {
                            folderListener.onDirectorySelected(currentDir.getAbsolutePath());
                        }
                    }

                    dialog.dismiss();
                } else {
                    // selectedFile is only set while a file listener exists, so a non-null
                    // selection implies a listener here. This branch does not dismiss the dialog.
                    if (selectedFile != null) {
                        fileListener.onFileSelected(selectedFile);
                    } else {
                        Toast.makeText(activity, "Please select the file", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        listView = (ListView) dialogView.findViewById(R.id.listView_fileChooser);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                view.setSelected(true);

                String fileChosen = (String) listView.getItemAtPosition(position);
                // Cleared before resolving, so a folder tap, including "..", leaves nothing
                // selected.
                selectedFile = null;
                File chosenFile = resolveFile(fileChosen);
                if (chosenFile.isDirectory()) {
                    showDirectory(chosenFile);
                } else {
                    // Without a file listener a file tap selects nothing.
                    if (fileListener != null) {
                        selectedFile = chosenFile;
                    }
                }
            }
        });

        dialog.setContentView(dialogView);
        showDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * ".." maps to the parent folder; it is only listed when a parent exists, so the result is
     * non-null. Any other name is a child of currentDir.
     */
    private File resolveFile(String fileChosen) {

        if (fileChosen.equals("..")) {
            return currentDir.getParentFile();
        } else {
            return new File(currentDir, fileChosen);
        }
    }

    private void showDirectory(File directory) {

        // currentDir is set before the existence check, so for a missing folder it changes while
        // the title and list keep showing the previous one.
        currentDir = directory;
        if (!directory.exists()) return;

        // listFiles returns null when the folder can't be listed, and the null checks below treat
        // that as no entries. Hidden and unreadable entries are left out.
        File[] directories = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                return pathname.isDirectory() && pathname.canRead() && !pathname.isHidden();
            }
        });

        if (mode == 1) {
            filteredFiles = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    if (pathname.isDirectory() || (!pathname.canRead()) || pathname.isHidden()) {
                        return false;
                    }
                    if (filter == null) {
                        return true;
                    } else if (filter == "image") {
                        return pathname.getName().toLowerCase().endsWith("jpg")
                                || pathname.getName().toLowerCase().endsWith("png")
                                || pathname.getName().toLowerCase().endsWith("gif");
                    } else {
                        // Suffix match on the lower-cased name; for example, filter "ipm" accepts
                        // "Backup.IPM".
                        return pathname.getName().toLowerCase().endsWith(filter);
                    }
                }
            });
        }

        String[] directoryNames;
        if (directories != null) {
            directoryNames = new String[directories.length];
            int i = 0;
            for (File d : directories) {
                directoryNames[i++] = d.getName();
            }

            // Sorted ignoring case; for example, "b", "A", "c" become "A", "b", "c".
            Arrays.sort(directoryNames, String.CASE_INSENSITIVE_ORDER);
        } else {
            directoryNames = new String[0];
        }

        String[] fileNames;
        if (filteredFiles != null) {
            fileNames = new String[filteredFiles.length];
            int i = 0;
            for (File f : filteredFiles) {
                fileNames[i++] = f.getName();
            }

            Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
        } else {
            fileNames = new String[0];
        }


        String[] displayNames;
        // A folder with no parent is a root and gets no ".." row. Example: 3 folders and 2 files
        // below a non-root folder give 6 rows: ".." at 0, folders at 1 to 3, files at 4 and 5.
        if (directory.getParentFile() == null) {
            displayNames = new String[directoryNames.length + fileNames.length];
            System.arraycopy(directoryNames, 0, displayNames, 0, directoryNames.length);
            System.arraycopy(fileNames, 0, displayNames, directoryNames.length,
                    fileNames.length);
        } else {
            displayNames = new String[directoryNames.length + fileNames.length + 1];
            displayNames[0] = "..";
            System.arraycopy(directoryNames, 0, displayNames, 1, directoryNames.length);
            System.arraycopy(fileNames, 0, displayNames, directoryNames.length + 1,
                    fileNames.length);
        }

        dialog.setTitle(currentDir.getPath());
        // folderCount tells FileAdapter where folder rows end. With no folder list it is 0, so
        // every row after ".." gets the file icon.
        if(directories == null) {
            listView.setAdapter(new FileAdapter(displayNames, 0));
        } else {
            listView.setAdapter(new FileAdapter(displayNames, directories.length));
        }
    }

    /**
     * Returns this so setters can be chained before show.
     */
    public FileChooser setFileListener(OnFileSelectedListener fileSelectedListener) {
        this.fileListener = fileSelectedListener;
        return this;
    }

    public FileChooser setFolderListener(OnDirectorySelectedListener directorySelectedListener) {
        this.folderListener = directorySelectedListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }

    public interface OnDirectorySelectedListener {
        void onDirectorySelected(String directoryPath);
    }

    /**
     * Adapter over the display names built by showDirectory; the rows are the name strings
     * themselves, which the click handler resolves back to files.
     */
    public class FileAdapter extends BaseAdapter {
        String[] names;
        // ".." at 0 unless at a filesystem root, then folderCount directories, then the files
        int folderCount = 0;

        public FileAdapter(String[] names, int folderCount) {
            this.names = names;
            this.folderCount = folderCount;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates a simple one-line row
            // otherwise.
            View rowView = convertView;
            if (rowView == null){
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView view = (TextView) rowView.findViewById(android.R.id.text1);
            view.setText(names[position]);
            Drawable drawable;
            // Set to 1 when row 0 is the ".." entry. With folderCount 3 and a ".." row, position 0
            // gets the revert icon, positions 1 to 3 the folder icon, and 4 onward the file icon.
            int parentRows = names[0].equals("..") ? 1 : 0;
            if (position >= parentRows) {
                if(position >= folderCount + parentRows) {
                    drawable = IconDrawableFactory.create(activity, GoogleMaterial.Icon.gmd_insert_drive_file,
                            ContextCompat.getColor(activity, R.color.grey), 24);
                } else {
                    drawable = IconDrawableFactory.create(activity, GoogleMaterial.Icon.gmd_folder,
                            ContextCompat.getColor(activity, R.color.colorAccent), 24);
                }
            } else {
                drawable = ResourcesCompat.getDrawable(activity.getResources(), android.R.drawable.ic_menu_revert, null);
            }
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            rowView.setBackgroundResource(R.drawable.folder_list_item);
            view.setCompoundDrawablePadding(10);
            view.setCompoundDrawables(drawable, null, null, null);
            return rowView;
        }
    }
}
