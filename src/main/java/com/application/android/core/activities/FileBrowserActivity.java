/*
 * Lets the user browse the device's directories and then act on the result in one of two modes
 * taken from the MODE extra. Upload mode lists readable entries, lets files be toggled and starts
 * an UploadFileTask per selected file; export mode lists only readable, writable directories and
 * exports one file into the directory being shown. gotoPath does all navigation: it drops the
 * cached list when the directory changes, rebuilds the breadcrumb row with buildPath and the list
 * with buildList, then records currentDirectory. The directory and the list are static, so an
 * activity recreated with saved state reopens on the same folder with the same list.
 */
package com.application.android.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.android.core.Config;
import com.application.android.core.LockActivity;
import com.application.android.core.R;
import com.application.android.core.adapters.FileAdapter;
import com.application.android.core.tasks.ExportFileTask;
import com.application.android.core.tasks.UploadFileTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends LockActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    protected final String LOG_TAG = getClass().getSimpleName();
    
    public static final String MODE = "mode";
    public static final int MODE_UPLOAD_FILES = 1;
    public static final int MODE_EXPORT_FILE  = 2;
    
    /**
     * Static so that both survive recreation of the activity; onCreate clears them only on a fresh
     * start, and gotoPath clears fileList whenever the folder changes.
     */
    private static File currentDirectory = null;
    private static List<SelectableFile> fileList;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the running browser or null.
     */
    public static Activity instance = null;
    private ListView viewFiles;
    private ImageButton viewSubmit;
    private TextView viewGotoRoot;
    private LinearLayout viewPath;

    /**
     * Stays upload mode when the intent has no MODE extra.
     */
    private int mode = MODE_UPLOAD_FILES;
    
    /**
     * Wraps a listed file with a selection flag; the flag lives with the object in the static
     * fileList, so a kept list keeps its selection.
     */
    public class SelectableFile {
        private File file;
        private boolean selected = false;
        
        public SelectableFile(File f) {
            this.file = f;
        }
        
        public File getFile() {
            return this.file;
        }
        
        public boolean getSelected() {
            return this.selected;
        }
        
        public void setSelected(boolean isSelected) {
            this.selected = isSelected;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // A null bundle means a fresh launch, so static state left by an earlier browser is
        // discarded; on recreation it is kept and the browser reopens where it was.
        if(savedInstanceState == null) {
            currentDirectory = null;
            fileList = null;
        }
        
        //processing options
        if(getIntent() != null) {
            Intent intent = getIntent();
            mode = intent.getIntExtra(MODE, MODE_UPLOAD_FILES);
        }
        
        setContentView(R.layout.filebrowser_activity);
        viewFiles = (ListView)findViewById(R.id.list_files);
        viewFiles.setOnItemClickListener(this);
                
        viewPath = (LinearLayout)findViewById(R.id.path_container);
        // The root link is child 0 of the path bar; buildPath fills from child 1 on and never
        // replaces it.
        viewGotoRoot = new TextView(this, null, android.R.attr.textAppearanceLarge);
        String root = getResources().getString(R.string.root);
        SpannableString resultText = new SpannableString(root);
        resultText.setSpan(new UnderlineSpan(), 0, root.length(), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        viewGotoRoot.setText(resultText);
        viewGotoRoot.setClickable(true);
        viewGotoRoot.setBackgroundResource(R.drawable.textfield_disabled);
        viewGotoRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoPath(new File("/"));
            }
        });
        viewPath.addView(viewGotoRoot);
        
        viewSubmit = (ImageButton)findViewById(R.id.submit_button);
        viewSubmit.setOnClickListener(this);
        
        // A fresh launch starts at the external storage directory.
        if(currentDirectory == null) {
            currentDirectory = Environment.getExternalStorageDirectory();
        }
        
        gotoPath(currentDirectory);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	instance = null;
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // Keeps the adapter's current list in the static field so buildList reuses it after
        // recreation instead of listing the directory again.
        FileAdapter adapter = (FileAdapter)viewFiles.getAdapter();
        fileList = adapter.getList();        
        super.onSaveInstanceState(saveState);
    }
    
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        FileAdapter listAdapter = ((FileAdapter)list.getAdapter());
        SelectableFile currentItem = listAdapter.getItem(position);
        File currentFile = currentItem.getFile();
        // In export mode only directories are listed, so every tap navigates; in upload mode a tap
        // on a file flips its selection.
        if(currentFile.isDirectory()) {
            File target = new File(currentFile.getPath());
            gotoPath(target);
        } else {
            listAdapter.setListViewSelected(view, !currentItem.getSelected());
        }
    }
    
    public void onClick(View v) {
        // Both modes start their background task and close the browser right away, without waiting
        // for the task.
        if (mode == MODE_UPLOAD_FILES) {
            uploadSelected();        
            finish();
        } else if (mode == MODE_EXPORT_FILE) {
            exportToCurrentPath();        
            finish();
        }
    }
    
    /**
     * Builds the file list using a FileFilter: in export mode only readable and writable directories,
     * otherwise all readable files and directories.
     *
     * @param directory    The directory to list files for.
     */
    private void buildList(File directory) {
        FileFilter filter;
        if (mode == MODE_EXPORT_FILE) {
            filter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.canRead() && pathname.canWrite();
                }
            };
        } else {
            filter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.canRead();  
                }
            };
        }
        File [] filteredList = directory.listFiles(filter);
        
        // build the list if it isn't already built
        if(fileList == null && filteredList != null) {
            fileList = new ArrayList<SelectableFile>();
            
            for(int i = 0; i < filteredList.length; ++i) {                
                fileList.add(new SelectableFile(filteredList[i]));
            }
        } 
        // For an unreadable directory the previous adapter stays on screen.
        if (directory.canRead()) {
            FileAdapter adapter = new FileAdapter(this, R.layout.filebrowser_listitem, fileList);
            viewFiles.setAdapter(adapter);
        }
    }
    
    /**
     * Builds the navigation hierarchy for the given file with one clickable TextView per directory
     * and separators between them. Existing views are reused, surplus views are removed.
     *
     * @param file    The path to display
     */
    private void buildPath(final File file) {
        try {
        	StringBuffer currentPath = new StringBuffer();
        	// Example: "/mnt/sdcard" splits on "/" into "", "mnt" and "sdcard"; the leading empty
        	// element is skipped below. "/" itself splits into no elements, so the loop never runs
        	// and only the root link stays.
        	String[] pathElements = file.getCanonicalPath().split(File.separator);
        	final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        	final float layoutMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        	int indexPath = 0;
        	int indexChild = 1;
        	// With n path elements, children 1 to 2n-2 are filled; for "/mnt/sdcard" that gives
        	// "/", "mnt", "/", "sdcard" after the root link.
        	while((indexChild < ((pathElements.length * 2) -1) )) {
        		final boolean viewExists = indexChild < viewPath.getChildCount();
    			TextView resultView = viewExists ? (TextView)viewPath.getChildAt(indexChild) :
    												new TextView(this, null, android.R.attr.textAppearanceLarge);
    			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			layoutParams.setMargins((int)layoutMargin, (int)layoutMargin, (int)layoutMargin, (int)layoutMargin);

        		// Odd child indexes hold separators and even ones folder links, so the bar
        		// alternates separator and name.
        		if((indexChild-1)%2 == 0) {
        			layoutParams.setMargins(0, (int)layoutMargin, 0, (int)layoutMargin);
        			resultView.setOnClickListener(null);
        			resultView.setText(File.separator);
        			currentPath.append(File.separator);
        		} else {        			
            		// Stops when the path elements run out before the view count is reached.
            		if(indexPath >= pathElements.length) {
            			break;
            		}
            		
            		String currentFolder = pathElements[indexPath++];
        			// The leading empty element of an absolute path is passed over, so the first
        			// link shows the first real folder.
        			if(currentFolder.length() == 0) {
            			currentFolder = pathElements[indexPath++];
        			}
        			layoutParams.setMargins(0, 0, 0, 0);
        			SpannableString resultText = new SpannableString(currentFolder);
        			resultText.setSpan(new UnderlineSpan(), 0, currentFolder.length(), 0);
            		resultView.setText(resultText);
        			resultView.setClickable(true);
        			resultView.setBackgroundResource(R.drawable.textfield_disabled);
        			currentPath.append(currentFolder);
        			// Each link captures the path built up so far; in the example the "mnt" link
        			// goes to "/mnt/".
        			final File resultPath = new File(currentPath.toString() + File.separator);
        			resultView.setOnClickListener(new View.OnClickListener() {									
						public void onClick(View view) {        			
							try {
								Config.logd(getClass(), "going to path %s", resultPath.getCanonicalPath());
							} catch (IOException e) {
								e.printStackTrace();
							}
							gotoPath(resultPath);
						}
					});
        		} 
        		resultView.setLayoutParams(layoutParams);
    			// Existing views are reused in place and only missing ones are appended.
    			if(!viewExists) {
    				viewPath.addView(resultView);
    			}
    			indexChild++;
        	}
        	//remove rest of views which are not needed anymore because the current path is less deep than the old one
        	if(indexChild < (viewPath.getChildCount() - 1)) {
        		viewPath.removeViews(indexChild, viewPath.getChildCount() - indexChild);
        	}
		} catch (Exception e) {
			// getCanonicalPath can throw IOException; the bar then stays as far as it was built.
			Log.e(LOG_TAG, "Error building path hierarchy!", e);
		}
    }
    
    private void gotoPath(File file) {
        // Going to the same directory again keeps fileList and its selection; this is how the list
        // kept across recreation survives onCreate's gotoPath(currentDirectory).
        if(!file.equals(currentDirectory)) {
            fileList = null;
        }
        buildPath(file);
        buildList(file);
        currentDirectory = file;
    }

    private void uploadSelected() {
        Config.logd(getClass(), "uploadSelected()");
        FileAdapter listAdapter = ((FileAdapter)viewFiles.getAdapter());
        List<File> selectedFiles = listAdapter.getSelectedFiles();
        // Upload mode needs the caller to put "space_id" and "space_path" into the intent extras;
        // each selected file gets its own task with these values.
        Bundle bundleArguments = getIntent().getExtras();

        for (File currentFile : selectedFiles) {
            Config.logd(getClass(), "uploading files...");
            UploadFileTask uploadTask = new UploadFileTask(this, bundleArguments.getLong("space_id"),
                                                           bundleArguments.getString("space_path"),
                                                           currentFile);
            uploadTask.execute();
        }
    }

    private void exportToCurrentPath() {
        Intent intent = getIntent();
        long fileId = intent.getLongExtra("fileId", 0);
        String fileName = intent.getStringExtra("fileName");
        // The target is the directory being shown plus the "fileName" extra; "fileId" falls back
        // to 0 when it is absent.
        String targetFile = currentDirectory.getAbsolutePath() + "/" + fileName;
        ExportFileTask exportTask = new ExportFileTask(this, fileId, fileName, targetFile);
        exportTask.execute();
    }

    public void onBackPressed() {
      // Back climbs one level per press and leaves the activity only once the browser is at "/".
      if (currentDirectory.getAbsolutePath().equals("/")) {
        super.onBackPressed();
      } else {
        gotoPath(currentDirectory.getParentFile());
      }
    }
}
