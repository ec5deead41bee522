/*
 * Lets the user pick a target document and moves or copies the selected page images into it; the
 * shared page index from MyApplication chooses the mode (0 moves, 1 copies). The list shows a "new
 * document" entry first, then every folder from mapp.getFolders_scan(). Picking a target, or
 * creating one through newDocDialog and createNewDoc, starts MoveFileMethod or copyFileMethod on a
 * worker thread. That thread renames each page into the target's numbering and copies it there. It
 * then posts message 99 to the main-thread handler, which dismisses the progress dialog and
 * finishes the activity with result 999.
 */
package com.obrevio.tinyscanfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.adpter.CopySinglePageAdapter;
import com.obrevio.entity.Photo_info;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MoveCopyActivity extends BaseActivity {
    private Toolbar movecopy_toolbar;
    private ImageView movecopy_cancel_imageview;
    private TextView movecopy_title_textview;
    private ListView movecopy_listview;
    /**
     * Source document folder, read from the "folder_path" preference; its ".original_" companion
     * files and its PDF are resolved against it.
     */
    private String photo_path;
    private ProgressDialog progressDialog;
    /**
     * Base name of the source folder's PDF, which is deleted after a move.
     */
    private String folder_name;
    /**
     * Rebuilt by each move or copy call from mapp.getIdlist(), inside the worker thread.
     */
    private ArrayList<File> filepaths;
    private MoveCopyActivity mActivity;
    File sdsddile = null;
    private String folderPath;
    private String[] month = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Folders root; only checkFoldername reads it.
     */
    public String root_Path4 = null;
    /**
     * Parent directory for documents created from the dialog; newDocDialog and checkdocmentname
     * scan it.
     */
    public String root_doc = null;
    /**
     * Page names already in the target that fit the 18-digit pattern, collected once before the
     * loop and not updated as pages are added.
     */
    private ArrayList<String> namelist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MoveCopyActivity.this;
        mActivity = MoveCopyActivity.this;
        mapp = MyApplication.getApplication(context);
        // Phones are locked to portrait; pads may rotate.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_movecopy);
        // Both roots are built from the app-specific external files directory and must be set
        // before initView, since the click handlers depend on them.
        root_Path4 = getExternalFilesDir("") + "/MyTinyScan/Folders/";
        root_doc = getExternalFilesDir("") + "/MyTinyScan/Documents/";
        movecopy_toolbar = findViewById(R.id.movecopy_toolbar);
        setSupportActionBar(movecopy_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initView();
    }
    private void initView() {
        movecopy_cancel_imageview = findViewById(R.id.movecopy_cancel_imageview);
        movecopy_title_textview = findViewById(R.id.movecopy_title_textview);
        movecopy_listview = findViewById(R.id.movecopy_listview);
        movecopy_cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For any other page index the list stays empty and only the cancel button works.
        if(mapp.getPage_index()==0||mapp.getPage_index()==1){
            photo_path = preferences.getString("folder_path","");
            folder_name = preferences.getString("folder_name","");
            if(mapp.getPage_index()==0){
                movecopy_title_textview.setText(getResources().getString(R.string.moveto));
            }else if(mapp.getPage_index()==1){
                movecopy_title_textview.setText(getResources().getString(R.string.copyto));
            }
            ArrayList<Photo_info> folderList = new ArrayList<>();
            folderList.clear();
            // First entry creates a new document
            Photo_info photo_info = new Photo_info();
            photo_info.setShowname(mActivity.getResources().getString(R.string.newdoc));
            folderList.add(photo_info);
            // Index 0 is the synthetic "new document" entry, so list positions 1..n map to the
            // scanned folders.
            folderList.addAll(mapp.getFolders_scan());
            if(mapp.getPage_index()==0){
                // A move target cannot be the source document itself
                for(int i=folderList.size()-1;i>0;i--){
                    if((folderList.get(i).getRotepath()+folderList.get(i).getShowname()).equals(photo_path)){
                            folderList.remove(folderList.get(i));
                    }
                }
            }
            CopySinglePageAdapter adapter = new CopySinglePageAdapter(mActivity,folderList);
            movecopy_listview.setAdapter(adapter);
            // The mode is read again at click time, so position 0 always opens the name dialog and
            // any other position passes that folder's full path as the target.
            movecopy_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(mapp.getPage_index()==0){
                        if(position==0){
                            newDocDialog();
                        }else{
                            MoveFileMethod(folderList.get(position).getRotepath() + folderList.get(position).getShowname());
                        }

                    }else if(mapp.getPage_index()==1){
                        if(position==0){
                            newDocDialog();
                        }else{
                            copyFileMethod(folderList.get(position).getRotepath() + folderList.get(position).getShowname());
                        }
                    }
                }
            });
        }
    }

    /**
     * Proposes the first free name under root_doc and asks the user to confirm or edit it. An
     * existing name shows a toast through message 31; any other name goes to createNewDoc.
     */
    public void newDocDialog(){
        File newfolder1;
        newfolder1 = new File(root_doc + getString(R.string.newdoc));
        int i = 1;
        // If the base name and base(1) already exist, the loop stops at base(2).
        while (newfolder1.exists()) {
            newfolder1 = new File(root_doc + getString(R.string.newdoc) + "(" + i + ")");
            i++;
        }
        final View layout = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
        final EditText filename = layout.findViewById(R.id.rename_edittext);
        filename.setSelectAllOnFocus(true);
        filename.setText(newfolder1.getName());
        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.newdoc)).setView(layout).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                EditText newfilename1 = layout.findViewById(R.id.rename_edittext);
                String newFileName = newfilename1.getText().toString().trim();
                // The name is trimmed first, so input of only spaces counts as empty.
                if (newFileName.equals("")) {
                    Toast.makeText(mActivity, getResources().getString(R.string.filemamecouldbeempty), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The duplicate check is exact and case-sensitive against entries directly
                    // under root_doc. The toast is posted through the handler after 100 ms instead
                    // of being shown here.
                    if (checkdocmentname(newFileName)) {
                        Message msg = new Message();
                        msg.what = 31;
                        handler.sendMessageDelayed(msg, 100);
                    } else {
                        createNewDoc(newfilename1.getText().toString().trim(), newfilename1.getText().toString().trim());
                    }


                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
        // On phones the soft keyboard is toggled 100 ms after the dialog opens. The timer cancels
        // itself after its single run.
        if(!mapp.isPad()){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 100);
        }
    }

    /**
     * Creates the target directory under root_doc and hands its path to the move or copy routine
     * for the current mode. Only the first argument names the directory; the second is used only
     * when the name has a forbidden character.
     */
    public void createNewDoc(String old, String newDocName) {
        File newfolder1;
        if (!checkName(old)) {
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            String strformat = "yyyyMMddHHmmss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(strformat, Locale.US);
            String sysTime = dateFormat.format(ts);
            // Each forbidden character becomes "-" and a 14-digit yyyyMMddHHmmss stamp is
            // appended. For example, "a/b" becomes "a-b-" followed by the current stamp.
            newDocName = newDocName.replaceAll("([*/\\\\\"?|:<>])", "-");
            old = newDocName + "-" + sysTime;
        }
        newfolder1 = new File(root_doc + old);
        // mkdirs also creates root_doc itself if it is missing.
        newfolder1.mkdirs();
        if(mapp.getPage_index()==0){
            MoveFileMethod(newfolder1.getPath());
        }else if(mapp.getPage_index()==1){
            copyFileMethod(newfolder1.getPath());
        }

    }

    /**
     * True only if an entry directly under root_Path4 has exactly this name (case-sensitive). The
     * result is false when the directory is missing or cannot be listed.
     */
    public boolean checkFoldername(String name) {
        boolean isExist = false;
        File file = new File(root_Path4);
        File[] files = file.listFiles();
        if (files != null) {
            File[] list = file.listFiles();
            for (File f : list) {
                if (f.getName().equals((name))) {
                    isExist = true;
                }
            }
        }
        return isExist;
    }

    /**
     * Same exact-name test as checkFoldername, run against root_doc.
     */
    public boolean checkdocmentname(String name) {
        boolean isExist = false;
        File file = new File(root_doc);
        File[] files = file.listFiles();
        if (files != null) {
            File[] list = file.listFiles();
            for (File f : list) {
                if (f.getName().equals((name))) {
                    isExist = true;
                }
            }
        }
        return isExist;
    }

    /**
     * Rejects the nine characters that createNewDoc replaces; an empty string passes.
     */
    public boolean checkName(String name) {
        return !name.contains("*")
                && !name.contains("/")
                && !name.contains("\\")
                && !name.contains("\"")
                && !name.contains("?")
                && !name.contains(":")
                && !name.contains("|")
                && !name.contains("<")
                && !name.contains(">");
    }

    /**
     * Created on the main thread with the activity, so the worker threads post here to touch the
     * UI and finish.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 9 finishes with result 998; nothing in this class posts it.
                case 9:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                    progressDialog = null;
                    Toast.makeText(mActivity, getResources().getString(R.string.copyfilesuccessfully), Toast.LENGTH_LONG).show();
                    setResult(998);
                    finish();
                    break;
                // Message 21 closes the progress dialog and finishes with result 999 and no toast;
                // nothing in this class posts it.
                case 21:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;

                    setResult(999);
                    finish();
                    break;
                // Posted by newDocDialog when the chosen name already exists; the activity stays
                // open.
                case 31:

                    Toast.makeText(mActivity,
                            getResources().getString(R.string.nameisexist),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Sent by both worker threads when their loop ends; the toast wording depends on
                // the current mode.
                case 99:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog = null;
                    if(mapp.getPage_index()==0){
                        Toast.makeText(mActivity,getResources().getString(R.string.movefilesuccessfully), Toast.LENGTH_SHORT).show();
                    }else if(mapp.getPage_index()==1){
                        Toast.makeText(mActivity,getResources().getString(R.string.copyfilesuccessfully), Toast.LENGTH_SHORT).show();
                    }

                    setResult(999);
                    finish();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Moves each selected page and its ".original_" companion into copypath, deletes the sources,
     * clears PDFs in the target and the source PDF, then posts 99. Copy errors are printed and
     * skipped, so message 99 is still sent.
     */
    private void MoveFileMethod(final String copypath) {
        filepaths = new ArrayList<File>();
        filepaths.clear();
        // The dialog is shown only while the activity is alive. Handler cases tolerate a null
        // progressDialog.
        if(!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.processing));

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // mapp.getIdlist() is read from the worker thread, while the activity may still be
                // on screen.
                for(Photo_item photo_item:mapp.getIdlist()){
                    filepaths.add(new File(photo_item.getPath()));
                }

                File file = new File(copypath);

                // list() returns null if copypath is not a readable directory; namelist then stays
                // empty and the timestamp branch names every page.
                String strs[] = file.list();
                namelist = new ArrayList<>();
                if (strs != null) {
                    for (int i = 0; i < strs.length; i++) {
                        // Only names with 18 digits before ".jpg" count as pages: 14 digits of
                        // stamp, 1 digit, 3 digits of page number.
                        if (strs[i].matches("[0-9]{18}.jpg")) {
                            namelist.add(strs[i]);
                        }
                    }
                }
                // Stale PDFs in the target are removed
                File[] file1 = file.listFiles(new MyFilter2());
                if (file1 != null && file1.length > 0) {
                    for (int i = 0; i < file1.length; i++) {
                        file1[i].delete();

                    }
                }

                // New names: 14-digit timestamp + one digit from the source name + 3-digit page number
                for (int i = 0; i < filepaths.size(); i++) {
                    File file2 = new File(filepaths.get(i).getPath());
                    // The companion file is looked up in photo_path under the source file name,
                    // not the source file's own directory.
                    File originalfile = new File(photo_path + "/.original_" + filepaths.get(i).getName());
                    // Text after the last "/"; it must be at least 15 characters long, because its
                    // character at index 14 is carried into the new name.
                    String oldname = filepaths.get(i).getPath().substring(filepaths.get(i).getPath().lastIndexOf("/") + 1, filepaths.get(i).getPath().length());
                    if (namelist.size() > 0) {
                        // Sorting by the 3-digit suffix puts the highest page number last. The
                        // stamp is taken from the first entry, so new pages share the
                        // lowest-numbered page's prefix.
                        Collections.sort(namelist, comparator3);
                        // Characters 15 to 17 are the page number. Adding i+1 numbers the batch
                        // after it without rescanning, since namelist is not updated.
                        int position = Integer.parseInt(namelist.get(namelist.size() - 1).substring(15, 18)) + (i + 1);
                        String oldnumber = namelist.get(0).substring(0, 14);
                        String newname = "";
                        // Pads the number to three digits: 8 gives "008", 12 gives "012", 105
                        // gives "105". Values of 1000 or more give four digits.
                        if (position < 10) {
                            newname = oldnumber.substring(0, 14) + oldname.substring(14, 15) + "00" + position + ".jpg";
                        } else if (position < 100) {
                            newname = oldnumber.substring(0, 14) + oldname.substring(14, 15) + "0" + position + ".jpg";
                        } else {
                            newname = oldnumber.substring(0, 14) + oldname.substring(14, 15) + position + ".jpg";
                        }
                        File newfile = new File(copypath + "/" + newname);
                        try {
                            // The companion is copied before the page so both share the new name,
                            // with ".original_" as the prefix in the target.
                            if (originalfile.exists()) {
                                File originalfile1 = new File(copypath + "/.original_" + newname);
                                copy(originalfile, originalfile1);
                            }
                            copy(file2, newfile);
                            // Sources are deleted only after both copies return. An IOException
                            // skips these deletes and leaves the source in place.
                            file2.delete();
                            originalfile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // With no existing pages, numbering restarts at 1. The stamp is recomputed
                        // for each page, so pages moved in different seconds get different
                        // prefixes.
                        int position = (i + 1);
                        Timestamp ts = new Timestamp(System.currentTimeMillis());
                        String strformat = "yyyyMMddHHmmss";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(strformat, Locale.US);
                        String sysTime = dateFormat.format(ts);
                        String oldnumber = sysTime.substring(0, 14);
                        String newname = "";
                        if (position < 10) {
                            newname = oldnumber + oldname.substring(14, 15) + "00" + position + ".jpg";
                        } else if (position < 100) {
                            newname = oldnumber + oldname.substring(14, 15) + "0" + position + ".jpg";
                        } else {
                            newname = oldnumber + oldname.substring(14, 15) + position + ".jpg";
                        }
                        File newfile = new File(copypath + "/" + newname);
                        try {
                            if (originalfile.exists()) {
                                File originalfile1 = new File(copypath + "/.original_" + newname);
                                copy(originalfile, originalfile1);
                            }
                            copy(file2, newfile);
                            file2.delete();
                            originalfile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The source document's PDF is removed after a move.
                File pdffile = new File(photo_path + "/" + folder_name + ".pdf");
                if (pdffile.exists()) {
                    pdffile.delete();

                }
                // Sent even if some pages failed, so the activity always closes after the loop.
                Message msg = new Message();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Streams src into dst in 1 KB chunks, creating or overwriting dst. Try-with-resources closes
     * both streams even when a read or write throws.
     */
    public void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

    }
    /**
     * Same naming and target PDF cleanup as MoveFileMethod, but the source pages, companions and
     * source PDF are left in place.
     */
    private void copyFileMethod(final String copypath) {
        filepaths = new ArrayList<File>();
        filepaths.clear();
        if(!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.processing));

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for(Photo_item photo_item:mapp.getIdlist()){
                    filepaths.add(new File(photo_item.getPath()));
                }
                File file = new File(copypath);
                String strs[] = file.list();
                namelist = new ArrayList<>();
                if (strs != null) {
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].matches("[0-9]{18}.jpg")) {
                            namelist.add(strs[i]);
                        }
                    }
                }
                File[] file1 = file.listFiles(new MyFilter2());
                if (file1 != null && file1.length > 0) {
                    for (int i = 0; i < file1.length; i++) {
                        file1[i].delete();

                    }
                }
                // Numbering follows the same rules as the move loop: it continues after the
                // highest existing page, or starts at 1 with a fresh stamp.
                for (int i = 0; i < filepaths.size(); i++) {
                    File file2 = new File(filepaths.get(i).getPath());
                    File originalfile = new File(photo_path + "/.original_" + filepaths.get(i).getName());

                    String oldname = filepaths.get(i).getPath().substring(filepaths.get(i).getPath().lastIndexOf("/")+1, filepaths.get(i).getPath().length());
                    if(namelist.size()>0){
                        Collections.sort(namelist,comparator3);
                        int position = Integer.parseInt(namelist.get(namelist.size()-1).substring(15,18))+(i+1);
                        String oldnumber = namelist.get(0).substring(0, 14);
                        String newname = "";
                        if(position<10){
                            newname = oldnumber.substring(0, 14)+oldname.substring(14,15)+"00"+position+".jpg";
                        }else if(position<100){
                            newname = oldnumber.substring(0, 14)+oldname.substring(14,15)+"0"+position+".jpg";
                        }else{
                            newname = oldnumber.substring(0, 14)+oldname.substring(14,15)+position+".jpg";
                        }
                        File newfile = new File(copypath+"/"+newname);
                        Log.i("TAG", "newfile============="+newfile.getPath() );
                        try {
                            if(originalfile.exists()){
                                File originalfile1 = new File(copypath+"/.original_"+newname);
                                copy(originalfile, originalfile1);
                            }
                            // A failed copy is printed and skipped, and the loop continues.
                            copy(file2, newfile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }else {
                        int position = (i + 1);
                        Timestamp ts = new Timestamp(System.currentTimeMillis());
                        String strformat = "yyyyMMddHHmmss";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(strformat, Locale.US);
                        String sysTime = dateFormat.format(ts);
                        String oldnumber = sysTime.substring(0, 14);
                        String newname = "";
                        if (position < 10) {
                            newname = oldnumber + oldname.substring(14, 15) + "00" + position + ".jpg";
                        } else if (position < 100) {
                            newname = oldnumber + oldname.substring(14, 15) + "0" + position + ".jpg";
                        } else {
                            newname = oldnumber + oldname.substring(14, 15) + position + ".jpg";
                        }
                        File newfile = new File(copypath + "/" + newname);
                        try {
                            if(originalfile.exists()){
                                File originalfile1 = new File(copypath+"/.original_"+newname);
                                copy(originalfile, originalfile1);
                            }
                            copy(file2, newfile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                Message msg=new Message();
                msg.what=99;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Accepts any name containing the given text, case-insensitively. The text is lower-cased once
     * in the constructor.
     */
    class MyFilter implements FilenameFilter {
        private String name;

        public MyFilter(String name) {
            this.name = name.toLowerCase();

        }

        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().contains(name);

        }
    }
    /**
     * Accepts names ending in ".pdf" in any case; both worker threads use it to clear PDFs in the
     * target.
     */
    class MyFilter2 implements FilenameFilter {
        public MyFilter2() {
        }

        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(".pdf");

        }
    }
    // Orders page file names by the 3 digits before ".jpg"
    static Comparator<String> comparator3 = new Comparator<String>() {

        // Compares the three characters before the 4-character extension as text. Zero-padded
        // three-digit numbers sort the same as their numeric values, so "005" comes before "012".
        public int compare(String file1, String file2) {
            String sst = file1.substring(file1.length()-7, file1.length()-4);
            String sst1 = file2.substring(file2.length()-7, file2.length()-4);
            return sst.compareTo(sst1);
        }

    };
}
