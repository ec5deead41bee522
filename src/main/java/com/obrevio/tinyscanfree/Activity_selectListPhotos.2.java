package com.obrevio.tinyscanfree;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.obrevio.adpter.MyPrintDocumentAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener{

    private static  ArrayList<Photo_item> list;
    MyApplication mapp;


    private Activity_selectListPhotos mActivity;
    private Thread mThread;

    private int export_select =0;
    private boolean isListView1OrListview2 = false;
    private int export_size = 0;
    private Context context;
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;
    private String compressJpeg_Path;
    private AlertDialog mDialog;
    private ArrayList<Photo_item> idlist;
    private String compressipg_tojpg_zip;
    private String compressipg_topdf_Path;
    private boolean islongclick;

    private ProgressDialog progressDialog;

    /**按后缀过滤文件*/
    public class MyFilter implements FilenameFilter {
        String name;
        public MyFilter(String n){
            this.name = n;
        }
        @Override
        public boolean accept(File dir, String filename) {
            if(filename.endsWith(name)){
                return true;
            }else{
                return false;
            }
        }
    }
    /**过滤pdf文件*/
    class MyFilter2 implements java.io.FilenameFilter {
        @Override
        public boolean accept(File dir,String name)
        {
            // Lowercases the name first, so ".pdf" and ".PDF" both pass. This differs from
            // MyFilter, which is case-sensitive.
            return name.toLowerCase().endsWith(".pdf");
        }
    }

    /**
     * Handler created with the no-argument constructor, so it is bound to the Looper of the thread
     * that builds the activity. Worker threads post their results here, and every dialog, toast
     * and intent below is built on that thread. The what codes in use are 0, 3, 6, 10, 33, 66, 99
     * and 333; any other value falls through to default.
     */
    Handler handler = new Handler(){
        // export_file is a field of the handler, not a local. The email dialog callbacks under
        // what 3 read it when the button is pressed, so they see whatever list the most recent
        // what 3 message built.
        private ArrayList<File> export_file;
        private PrintManager printManager;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Selection is cleared before the list is rebuilt, so relist() sees no
                    // selected items.
                    unselected();
                    relist();
                    break;
                case 3: {
                    // Dismissed only if still showing, then set to null, so the next export
                    // creates a fresh dialog. mThread is cleared because the worker that posted
                    // this message has finished.
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog=null;

                    mThread=null;
                    export_file = new ArrayList<File>();
                    export_file.clear();
                    final ArrayList<Uri> fileUris = new ArrayList<Uri>();
                    MyFilter2 filter = new MyFilter2();
                    File file2 = null;
                    // Source folder for the PDF. On a normal tap with export_size 0, it is the
                    // current document folder from the "folder_path" preference. On a long click,
                    // or with a nonzero export_size, it is compressipg_topdf_Path.
                    if (!islongclick) {
                        if (export_size==0) {
                            file2 = new File(preferences.getString("folder_path", ""));
                        }else {
                            file2 = new File(compressipg_topdf_Path);
                        }
                    }else {
                        file2 = new File(compressipg_topdf_Path);
                    }
                    File[] files = file2.listFiles(filter);
                    // 只导出第一个pdf文件
                    if (files.length>0) {
                        export_file.add(files[0]);
                    }

                    for (int j = 0; j < export_file.size(); j++) {
                        //发送的文件路径
                        if(Build.VERSION.SDK_INT>=24){
                            fileUris.add(FileProvider.getUriForFile(context, getPackageName()+".fileprovider", export_file.get(j)));
                        }else{
                            fileUris.add(Uri.fromFile(export_file.get(j)));
                        }
                    }
                    List<ApplicationInfo> pList = getPackageManager().getInstalledApplications(0);

                    int i = pList.size(); // 获取手机所有的应用一共有多少个应用

                    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyScanPro");
                    // sendIntent is used only to ask the package manager which activities accept
                    // multi-file PDF sends. Its subject extra has no effect on which activities
                    // match.
                    sendIntent.setType("application/pdf");

                    // false selects the first target list (upload to a matching app, the Wi-Fi
                    // page or the default cloud page). true selects the second (email, fax, print,
                    // open, share).
                    if (!isListView1OrListview2) {
                        switch (export_select) {
                            case 0:
                                // A false return from findAndGotoApp means no app matched the
                                // given keyword, and the install prompt is shown instead. The
                                // cases 0 to 9 here follow the order of the first target list.
                                if (!findAndGotoApp("dropbox",fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Dropbox")
                                            .setMessage("Please install Dropbox app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 1:
                                if (!findAndGotoApp("evernote",fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Evernote")
                                            .setMessage("Please install Evernote app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 2:
                                if (!findAndGotoApp("com.google.android.apps.docs",fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Google Drive")
                                            .setMessage("Please install Google Drive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 3:

                                ApplicationInfo iTem_query = null;
                                for (int j = 0; j < i; j++) {
                                    // Scans every installed application for this exact package
                                    // name, and the last match wins. When the package is present,
                                    // the URIs are sent straight to the fixed activity class
                                    // through setComponent, so no chooser is shown. Otherwise the
                                    // install prompt appears.
                                    if (pList.get(j).packageName.equals("com.box.android")) {
                                        iTem_query = pList.get(j);
                                    }
                                }
                                if (iTem_query!=null) {
                                    Intent intentBox=new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    intentBox.setComponent(new ComponentName("com.box.android","com.box.android.activities.IntentProcessorSend"));
                                    intentBox.setType("application/pdf");
                                    intentBox.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                                    startActivityForResult(intentBox, 3);
                                }else {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Box")
                                            .setMessage("Please install Box app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 4:
                                if (!findAndGotoApp("skydrive", fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Onedrive")
                                            .setMessage("Please install Onedrive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 5:
                                if (!findAndGotoApp("com.microsoft.office.onenote", fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("OneNote")
                                            .setMessage("Please install OneNote app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 6:
                                // Any existing getSs() value is stopped and then cleared before
                                // scanport() runs. setSs(null) runs even when nothing was stored.
                                if (mapp.getSs() != null) {
                                    mapp.getSs().stop();
                                }
                                mapp.setSs(null);
                                scanport();
                                Intent intent_wifi = new Intent(context, Activity_WifiHelp.class);
                                startActivity(intent_wifi);
                                break;
                            case 7:
                                if (!findAndGotoApp("com.amazon.drive", fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Amazon Drive")
                                            .setMessage("Please install Amazon Drive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 8:
                                if (!findAndGotoApp("mega.privacy.android.app", fileUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Mega")
                                            .setMessage("Please install Mega app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 9:
                                startActivity(new Intent(mActivity, DefulatCloud_Activity.class));
                                break;
                            default:
                                break;
                        }
                    } else if (isListView1OrListview2) {
                        switch (export_select) {
                            case 0: {
                                final List<Intent> intentList = new ArrayList<Intent>() ;
                                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                if (!resolveInfos.isEmpty()){
                                    for ( ResolveInfo resolveInfo : resolveInfos ){
                                        Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        intent3.setType("application/pdf");
                                        if (export_file.size()>0) {
                                            // Subject is the file name minus its last four
                                            // characters, which removes ".pdf". For example
                                            // "Report 2.pdf" gives "Report 2". When no PDF was
                                            // found, the fixed subject is used instead.
                                            intent3.putExtra(Intent.EXTRA_SUBJECT, ""+export_file.get(0).getName().substring(0, export_file.get(0).getName().length()-4));
                                        }else{
                                            intent3.putExtra(Intent.EXTRA_SUBJECT, "TinyScan");
                                        }
                                        // An activity counts as mail-capable when, lowercased, its
                                        // package contains "mail", "inbox", "com.fsck.k9" or
                                        // "outlook", or its activity class name contains "mail" or
                                        // "blue". "blue" is tested only on the class name, and
                                        // "inbox", "com.fsck.k9" and "outlook" only on the
                                        // package.
                                        if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                            intent3.putExtra(Intent.EXTRA_STREAM, fileUris);
                                            intent3.setPackage( resolveInfo.activityInfo.packageName );
                                            intentList.add( intent3 ) ;
                                        }
                                    }
                                    if (intentList.size()>0) {
                                        // The first mail-like intent becomes the chooser's main
                                        // target, and the rest are passed as
                                        // EXTRA_INITIAL_INTENTS. So the chooser offers only the
                                        // filtered apps. remove(0) must run before toArray() so
                                        // that the first target is not listed twice.
                                        Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                        emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                        startActivityForResult(emailIntent,4);
                                    }else {
                                        Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // A saved address skips the prompt, and the chooser is built right
                                // away with that address in EXTRA_EMAIL. An empty saved value
                                // opens the address dialog instead.
                                if (!preferences.getString("email", "").equals("")) {
                                    final List<Intent> intentList = new ArrayList<Intent>() ;
                                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                    if (!resolveInfos.isEmpty()){
                                        for ( ResolveInfo resolveInfo : resolveInfos ){
                                            Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                            intent3.setType("application/pdf");
                                            if (export_file.size()!=0) {
                                                if (export_file.size()==1) {
                                                    intent3.putExtra(Intent.EXTRA_SUBJECT, export_file.get(0).getName().substring(0, export_file.get(0).getName().length()-4));
                                                }else {
                                                    intent3.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                                }
                                            }else {
                                                intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                                            }
                                            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                intent3.putExtra(Intent.EXTRA_STREAM, fileUris);
                                                // EXTRA_EMAIL takes a String array. The saved
                                                // address is read again here rather than taken from
                                                // the check above.
                                                intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                        {preferences.getString("email", "")});
                                                intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                intentList.add( intent3 ) ;
                                            }
                                        }
                                        if (intentList.size()>0) {
                                            Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                            emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                            startActivityForResult(emailIntent,4);
                                        }else {
                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    final View mview = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
                                    final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                    text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    text.setSelectAllOnFocus(true);
                                    text.setText(preferences.getString("email", ""));
                                    // This local shadows the mDialog field. The TimerTask below
                                    // reads this local, not the field.
                                    final AlertDialog mDialog=	new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.myemail)).setView(mview)
                                            .setPositiveButton(getResources().getString(R.string.sav), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                                    // Only an address accepted by Util.isEmail is saved
                                                    // and used. An invalid one closes the dialog and
                                                    // shows a warning, and nothing is exported until the
                                                    // user picks email again.
                                                    if (Util.isEmail(text.getText().toString())) {
                                                        // Reassigns the shared editor field. The print and
                                                        // preview branches also write through this field.
                                                        editor=preferences.edit();
                                                        editor.putString("email", text.getText().toString());
                                                        editor.commit();
                                                        dialog.dismiss();
                                                        final List<Intent> intentList = new ArrayList<Intent>() ;
                                                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                        if (export_file.size()!=0) {
                                                            if (export_file.size()==1) {
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, export_file.get(0).getName().substring(0, export_file.get(0).getName().length()-4));
                                                            }else {
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                                            }
                                                        }else {
                                                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                                        }
                                                        intent.setType("application/pdf");
                                                        // This query intent carries only the action, type
                                                        // and subject, and resolution depends on action and
                                                        // type alone. The matched targets get the file URIs
                                                        // and the address attached afterwards.
                                                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                                                        if (!resolveInfos.isEmpty()){
                                                            for ( ResolveInfo resolveInfo : resolveInfos ){
                                                                Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                                intent3.setType("application/pdf");
                                                                if (export_file.size()!=0) {
                                                                    if (export_file.size()==1) {
                                                                        intent3.putExtra(Intent.EXTRA_SUBJECT, export_file.get(0).getName().substring(0, export_file.get(0).getName().length()-4));
                                                                    }else {
                                                                        intent3.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                                                    }
                                                                }else {
                                                                    intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                                                                }
                                                                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                                        resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                                        resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                                    intent3.putExtra(Intent.EXTRA_STREAM, fileUris);
                                                                    intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                                            {preferences.getString("email", "")});
                                                                    intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                                    intentList.add( intent3 ) ;
                                                                }
                                                            }
                                                            if (intentList.size()>0) {
                                                                Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                                                emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                                                startActivityForResult(emailIntent,4);
                                                            }else {
                                                                Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }else {
                                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else {
                                                        dialog.dismiss();
                                                        new AlertDialog.Builder(context)
                                                                .setTitle(getResources().getString(R.string.warning))
                                                                .setMessage(getResources().getString(R.string.invalidemailaddress))
                                                                .setPositiveButton(getResources().getString(R.string.ok), null)
                                                                .create().show();
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Toggles the soft keyboard before dismissing,
                                                    // matching the toggle done when the dialog opened.
                                                    InputMethodManager imm = (InputMethodManager)((Dialog)dialog).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    dialog.dismiss();
                                                }
                                            }).create();

                                    mDialog.show();
                                    // On devices where mapp.isPad() is false, the keyboard is
                                    // toggled 100 ms after show(), once the dialog is on screen.
                                    // toggleSoftInput flips the current state rather than forcing
                                    // it open.
                                    if (!mapp.isPad()) {
                                        Timer timer=new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                InputMethodManager inputMgr = (InputMethodManager)
                                                        mDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) ;
                                                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) ;
                                            }
                                        }, 100);
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // 传真只在美国可用
                                String[] locale_string = new String[] {"US"};
                                int local_select = 0;
                                for (int k = 0; k < locale_string.length; k++) {
                                    // Fax is offered only when the default locale's country is in
                                    // locale_string, which is just "US" now. For any other
                                    // country, including an empty one, this case does nothing and
                                    // shows no message.
                                    if (Locale.getDefault().getCountry().equals(locale_string[k])) {
                                        local_select = 1;
                                    }
                                }
                                if (local_select != 0) {
                                    // Hands the URIs to the fax package only when it is installed,
                                    // along with the total size from getfileSizeLength() and
                                    // export_size. Otherwise a download prompt is shown.
                                    if (Util.isPkgInstalled(mActivity, "com.obrevio.tinyfax")) {
                                        Util.findAndGotoApp1(mActivity,"com.obrevio.tinyfax",fileUris,getfileSizeLength(),export_size);
                                    }else{
                                        Util.showFaxDowloadDialog(mActivity);
                                    }
                                }
                                break;
                            }
                            case 3:
                                // The page count, path and name are committed before print() is
                                // called, because MyPrintDocumentAdapter is handed the preferences
                                // rather than the file. commit() writes synchronously, so the
                                // values are in place when the adapter reads them. This branch
                                // reads export_file.get(0), so it expects one PDF to have been
                                // found.
                                editor.putInt("pdf_pages", Util.getPdfPages(export_file.get(0).getPath()));
                                editor.putString("pdf_path", export_file.get(0).getPath());
                                editor.putString("pdf_name", export_file.get(0).getName().replace(".pdf", ""));
                                editor.commit();
                                // PrintManager exists only from API 19. On older releases this
                                // branch does nothing, and the user gets no message.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    try {
                                        printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
                                        // Any exception from the print service is reduced to a
                                        // short toast. The stored pdf_* values stay as written.
                                        printManager.print(preferences.getString("pdf_name", ""), new MyPrintDocumentAdapter(preferences), null);
                                    } catch (Exception e) {
                                        Toast.makeText(mActivity, "Print error!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            case 4: {
                                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                                // With no PDF found, the chooser is still started, but with an
                                // intent that carries no data or type.
                                if (fileUris.size()>0) {
                                    intent3.setDataAndType(fileUris.get(0), "application/pdf");
                                }
                                if (Build.VERSION.SDK_INT>=24) {
                                    // setFlags replaces all flags. From API 24 the content URI
                                    // needs the read/write grant so the viewer can open it. Below
                                    // 24 the file URI needs no grant, and only CLEAR_TOP is set.
                                    intent3.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }else {
                                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                startActivityForResult(Intent.createChooser(intent3, "Open in"), 4);
                                break;
                            }
                            case 5: {
                                // Share sends only the first URI as a single EXTRA_STREAM, with
                                // the full file name including ".pdf" as subject.
                                Intent intent3 = new Intent(Intent.ACTION_SEND);
                                intent3.setType("application/pdf");
                                if (export_file.size()!=0) {
                                    intent3.putExtra(Intent.EXTRA_SUBJECT, export_file.get(0).getName());
                                }else {
                                    intent3.putExtra(Intent.EXTRA_SUBJECT, "Tiny Scanner");
                                }
                                if (fileUris.size()>0) {
                                    intent3.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                                }
                                startActivity(Intent.createChooser(intent3, "Share PDF file"));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Hides the progress dialog and clears the update flag before finish(). The
                // activity closes without building any intent.
                case 6:
                    hideProgressDialog();
                    mapp.setUpdate(false);
                    finish();
                    break;
                case 10:
                    showToast(getResources().getString(R.string.savegallerysucess));
                    break;
                case 33: {

                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog=null;

                    mThread=null;
                    final ArrayList<Uri> file_imageUris = new ArrayList<Uri>();
                    final ArrayList<File> files_path = new ArrayList<File>();
                    File file = null;
                    // With export_size 0, images come from the current document folder. Otherwise
                    // they come from compressJpeg_Path. Only names ending in lowercase ".jpg" are
                    // listed.
                    if (export_size==0) {
                        file = new File(preferences.getString("folder_path", ""));
                    }else {
                        file = new File(compressJpeg_Path);
                    }
                    final File[] files = file.listFiles(new MyFilter(".jpg"));
                    if (files!=null&&files.length>0) {
                        for (int i = 0; i < files.length; i++) {
                            // The idlist selection is applied only when islongclick is set and
                            // export_size is 0. Otherwise all pattern-matching files in the chosen
                            // folder are taken.
                            if (islongclick && export_size==0) {
                                // 长按时只导出选中的图片
                                for (int j = 0; j < idlist.size(); j++) {
                                    // String.matches() must cover the whole name, and the dot in
                                    // the pattern is a regex wildcard. A name passes only if it is
                                    // 18 digits, then any single character, then "jpg". For
                                    // example "123456789012345678.jpg" (22 characters) passes,
                                    // while "scan.jpg" or a 19-digit name does not. A path listed
                                    // twice in idlist adds the same file twice.
                                    if (idlist.get(j).getPath().equals(files[i].getPath())
                                            && files[i].getName().matches("[0-9]{18}.jpg")) {
                                        files_path.add(files[i]);
                                    }
                                }
                            }else if (files[i].getName().matches("[0-9]{18}.jpg")) {
                                files_path.add(files[i]);
                            }
                        }
                    }

                    for (int i = 0; i < files_path.size(); i++) {
                        //发送的文件路径
                        if(Build.VERSION.SDK_INT>=24){
                            // Same FileProvider rule as for the PDF path: content URIs from API
                            // 24, file URIs below.
                            file_imageUris.add(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", files_path.get(i)));
                        }else{
                            file_imageUris.add(Uri.fromFile(files_path.get(i)));
                        }
                    }

                    List<ApplicationInfo> pList_img = getPackageManager().getInstalledApplications(0);

                    int i = pList_img.size(); // 获取手机所有的应用一共有多少个应用

                    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyScanPro");
                    sendIntent.setType("image/jpeg");

                    if (!isListView1OrListview2) {
                        switch (export_select) {
                            case 0:
                                if (!findAndGotoApp_jpg("dropbox", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Dropbox")
                                            .setMessage("Please install Dropbox app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 1:
                                if (!findAndGotoApp_jpg("evernote", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Evernote")
                                            .setMessage("Please install Evernote app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 2:
                                if (!findAndGotoApp_jpg("com.google.android.apps.docs", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Google Drive")
                                            .setMessage("Please install Google Drive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 3:

                                ApplicationInfo iTem_query = null;
                                // Same exact-package scan as in the PDF branch, with the image
                                // URIs sent as image/jpeg.
                                for (int j = 0; j < i; j++) {
                                    if (pList_img.get(j).packageName.equals("com.box.android")) {
                                        iTem_query = pList_img.get(j);
                                    }
                                }
                                if (iTem_query!=null) {
                                    Intent intentBox=new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    intentBox.setComponent(new ComponentName("com.box.android","com.box.android.activities.IntentProcessorSend"));
                                    intentBox.setType("image/jpeg");
                                    intentBox.putParcelableArrayListExtra(Intent.EXTRA_STREAM,file_imageUris);
                                    startActivityForResult(intentBox, 3);
                                }else {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Box")
                                            .setMessage("Please install Box app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 4:
                                if (!findAndGotoApp_jpg("skydrive", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Onedrive")
                                            .setMessage("Please install Onedrive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 5:
                                if (!findAndGotoApp_jpg("com.microsoft.office.onenote", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("OneNote")
                                            .setMessage("Please install OneNote app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 6:
                                if (mapp.getSs() != null) {
                                    mapp.getSs().stop();
                                }
                                mapp.setSs(null);
                                scanport();
                                Intent intent_wifi = new Intent(context, Activity_WifiHelp.class);
                                startActivity(intent_wifi);
                                break;
                            case 7:
                                if (!findAndGotoApp_jpg("com.amazon.drive", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Amazon Drive")
                                            .setMessage("Please install Amazon Drive app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 8:
                                if (!findAndGotoApp_jpg("mega.privacy.android.app", file_imageUris)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Mega")
                                            .setMessage("Please install Mega app on your device first to upload the document(s).")
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    }).create().show();
                                }
                                break;
                            case 9:
                                startActivity(new Intent(mActivity, DefulatCloud_Activity.class));
                                break;
                            default:
                                break;
                        }
                    } else if (isListView1OrListview2) {
                        switch (export_select) {
                            case 0: {
                                final List<Intent> intentList = new ArrayList<Intent>() ;
                                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                if (!resolveInfos.isEmpty()){
                                    for ( ResolveInfo resolveInfo : resolveInfos ){
                                        Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        intent3.setType("image/jpeg");
                                        // Subject is taken from files[0], the first .jpg that
                                        // listFiles() returned, with its last four characters
                                        // removed. For example "123456789012345678.jpg" gives
                                        // "123456789012345678". It is not necessarily one of the
                                        // files in file_imageUris.
                                        intent3.putExtra(Intent.EXTRA_SUBJECT, ""+files[0].getName().substring(0, files[0].getName().length()-4));
                                        if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                            intent3.putExtra(Intent.EXTRA_STREAM, file_imageUris);
                                            intent3.setPackage( resolveInfo.activityInfo.packageName );
                                            intentList.add( intent3 ) ;
                                        }
                                    }
                                    if (intentList.size()>0) {
                                        Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                        emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                        startActivityForResult(emailIntent,4);
                                    }else {
                                        Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            }
                            case 1: {
                                if (!preferences.getString("email", "").equals("")) {
                                    final List<Intent> intentList = new ArrayList<Intent>() ;
                                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                    if (!resolveInfos.isEmpty()){
                                        for ( ResolveInfo resolveInfo : resolveInfos ){
                                            Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                            intent3.setType("image/jpeg");
                                            intent3.putExtra(Intent.EXTRA_SUBJECT, ""+files[0].getName().substring(0, files[0].getName().length()-4));
                                            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                intent3.putExtra(Intent.EXTRA_STREAM, file_imageUris);
                                                intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                        {preferences.getString("email", "")});
                                                intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                intentList.add( intent3 ) ;
                                            }
                                        }
                                        if (intentList.size()>0) {
                                            Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                            emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                            startActivityForResult(emailIntent,4);
                                        }else {
                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                        }

                                    }else {
                                        Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    final View mview = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
                                    final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                    text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    text.setSelectAllOnFocus(true);
                                    text.setText(preferences.getString("email", ""));
                                    final AlertDialog mDialog=	new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.myemail)).setView(mview)
                                            .setPositiveButton(getResources().getString(R.string.sav), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                                    if (Util.isEmail(text.getText().toString())) {
                                                        editor=preferences.edit();
                                                        editor.putString("email", text.getText().toString());
                                                        editor.commit();
                                                        dialog.dismiss();
                                                        final List<Intent> intentList = new ArrayList<Intent>() ;
                                                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                        intent.setType("image/jpeg");
                                                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                                                        if (!resolveInfos.isEmpty()){
                                                            for ( ResolveInfo resolveInfo : resolveInfos ){
                                                                Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                                intent3.setType("image/jpeg");
                                                                intent3.putExtra(Intent.EXTRA_SUBJECT, ""+files[0].getName().substring(0, files[0].getName().length()-4));
                                                                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                                        resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                                        resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                                    intent3.putExtra(Intent.EXTRA_STREAM, file_imageUris);
                                                                    intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                                            {preferences.getString("email", "")});
                                                                    intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                                    intentList.add( intent3 ) ;
                                                                }
                                                            }
                                                            if (intentList.size()>0) {
                                                                Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                                                emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                                                startActivityForResult(emailIntent,4);
                                                            }else {
                                                                Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                            }

                                                        }else {
                                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else {
                                                        dialog.dismiss();
                                                        new AlertDialog.Builder(context)
                                                                .setTitle(getResources().getString(R.string.warning))
                                                                .setMessage(getResources().getString(R.string.invalidemailaddress))
                                                                .setPositiveButton(getResources().getString(R.string.ok), null)
                                                                .create().show();
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    InputMethodManager imm = (InputMethodManager)((Dialog)dialog).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    dialog.dismiss();
                                                }
                                            }).create();

                                    mDialog.show();
                                    if (!mapp.isPad()) {
                                        Timer timer=new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                InputMethodManager inputMgr = (InputMethodManager)
                                                        mDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) ;
                                                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) ;
                                            }
                                        }, 100);
                                    }
                                }
                                break;
                            }
                            case 2:
                                // Gallery saving runs off the handler's thread, one file at a
                                // time. When all files are done, it posts what 10 back, so the
                                // success toast is shown from the handler rather than from the
                                // worker.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        for (int i = 0; i < files_path.size(); i++) {
                                            File file = new File(files_path.get(i).getPath());
                                            Utils.savetogallery(mActivity, file.getPath(), file.getName(), false);
                                        }
                                        Message msg = new Message();
                                        msg.what = 10;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                                break;
                            case 3:
                                Intent target;
                                // ACTION_SEND_MULTIPLE needs an ArrayList extra, and ACTION_SEND
                                // needs a single Uri. So the action and the EXTRA_STREAM shape are
                                // chosen from the same count. With no images, no stream is
                                // attached at all.
                                if (file_imageUris.size()>1) {
                                    target = new Intent(Intent.ACTION_SEND_MULTIPLE);

                                }else {
                                    target = new Intent(Intent.ACTION_SEND);
                                }
                                target.setType("image/jpeg");

                                target.putExtra(Intent.EXTRA_SUBJECT, files[0].getName());
                                if (file_imageUris.size()>1) {
                                    target.putExtra(Intent.EXTRA_STREAM, file_imageUris);
                                }else if(file_imageUris.size()==1){
                                    target.putExtra(Intent.EXTRA_STREAM, file_imageUris.get(0));
                                }
                                startActivity(Intent.createChooser(target, "Share JPG file"));

                                break;
                            default:
                                break;
                        }
                    }

                    break;
                }
                case 66:
                    hideProgressDialog();
                    mapp.setUpdate(false);
                    // Preview path = folder path + "/" + last path segment + ".pdf". For example
                    // "/a/b/Doc1" gives "/a/b/Doc1/Doc1.pdf". If the path has no "/", lastIndexOf
                    // returns -1 and the whole string is used as the name. An empty folder_path
                    // gives "/.pdf".
                    editor.putString("pdfpriview_path", preferences.getString("folder_path", "")+"/"+preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/")+1, preferences.getString("folder_path", "").length())+".pdf");
                    editor.commit();
                    startActivity(new Intent(mActivity, PDFPreviewActivity.class));
                    break;
                case 99:

                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog=null;

                    unselected();
                    relist();
                    // Page index 0 reports a move and 1 reports a copy. Any other index refreshes
                    // the list without a toast.
                    if (mapp.getPage_index()==0) {
                        Toast.makeText(mActivity, getResources().getString(R.string.movefilesuccessfully), Toast.LENGTH_SHORT).show();
                    }else if (mapp.getPage_index()==1) {
                        Toast.makeText(mActivity, getResources().getString(R.string.copyfilesuccessfully), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 333: {
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog=null;

                    mThread=null;
                    final ArrayList<Uri> file_zipUris = new ArrayList<Uri>();
                    ArrayList<File> fileLists=new ArrayList<>();
                    fileLists.clear();

                    new File(preferences.getString("folder_path", ""));
                    File file4 = new File(compressipg_tojpg_zip);
                    File[] fileList = file4.listFiles(new MyFilter(".zip"));
                    // If the zip folder cannot be listed or holds no .zip files, no URIs are built
                    // and no target is opened. The progress dialog has already been dismissed.
                    if (fileList!=null&&fileList.length>0) {
                        for (int i = 0; i <fileList.length; i++) {
                            fileLists.add(fileList[i]);
                        }
                        for (int k = 0; k < fileLists.size(); k++) {
                            //发送的文件路径
                            if(Build.VERSION.SDK_INT>=24){
                                // Every .zip in compressipg_tojpg_zip is attached, not just the
                                // first. URIs follow the same API 24 rule.
                                file_zipUris.add(FileProvider.getUriForFile(mActivity, mActivity.getPackageName()+".fileprovider", fileLists.get(k)));
                            }else{
                                file_zipUris.add(Uri.fromFile(fileLists.get(k)));
                            }
                        }

                        List<ApplicationInfo> pList = mActivity.getPackageManager().getInstalledApplications(0);

                        int i = pList.size(); // 获取手机所有的应用

                        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyScanPro");
                        sendIntent.setType("application/zip");
                        if (!isListView1OrListview2) {
                            switch (export_select) {
                                case 0:
                                    if (!findAndGotoApp_zip("dropbox", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Dropbox")
                                                .setMessage("Please install Dropbox app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 1:
                                    if (!findAndGotoApp_zip("evernote", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Evernote")
                                                .setMessage("Please install Evernote app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 2:
                                    if (!findAndGotoApp_zip("com.google.android.apps.docs", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Google Drive")
                                                .setMessage("Please install Google Drive app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 3:
                                    // Same exact-package scan as in the PDF branch: the last match
                                    // is kept, and the archives are sent to the fixed activity
                                    // class without a chooser.
                                    ApplicationInfo iTem_query = null;
                                    for (int j = 0; j < i; j++) {
                                        if (pList.get(j).packageName.equals("com.box.android")) {
                                            iTem_query = pList.get(j);
                                        }
                                    }
                                    if (iTem_query!=null) {
                                        Intent intentBox=new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        intentBox.setComponent(new ComponentName("com.box.android","com.box.android.activities.IntentProcessorSend"));
                                        intentBox.setType("application/zip");
                                        intentBox.putParcelableArrayListExtra(Intent.EXTRA_STREAM,file_zipUris);
                                        startActivityForResult(intentBox, 3);
                                    }else {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Box")
                                                .setMessage("Please install Box app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 4:
                                    if (!findAndGotoApp_zip("skydrive", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Onedrive")
                                                .setMessage("Please install Onedrive app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 5:
                                    if (!findAndGotoApp_zip("com.microsoft.office.onenote", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("OneNote")
                                                .setMessage("Please install OneNote app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 6:
                                    if (mapp.getSs() != null) {
                                        mapp.getSs().stop();
                                    }
                                    mapp.setSs(null);
                                    scanport();
                                    Intent intent_wifi = new Intent(context, Activity_WifiHelp.class);
                                    startActivity(intent_wifi);
                                    break;
                                case 7:
                                    if (!findAndGotoApp_zip("com.amazon.drive", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Amazon Drive")
                                                .setMessage("Please install Amazon Drive app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 8:
                                    if (!findAndGotoApp_zip("mega.privacy.android.app", file_zipUris)) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Mega")
                                                .setMessage("Please install Mega app on your device first to upload the document(s).")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        }).create().show();
                                    }
                                    break;
                                case 9:
                                    startActivity(new Intent(mActivity, DefulatCloud_Activity.class));
                                    break;
                                default:
                                    break;
                            }

                        } else if (isListView1OrListview2) {
                            switch (export_select) {
                                case 0: {
                                    final List<Intent> intentList = new ArrayList<Intent>() ;
                                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                    if (!resolveInfos.isEmpty()){
                                        for ( ResolveInfo resolveInfo : resolveInfos ){
                                            Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                            intent3.setType("application/zip");
                                            // Zip subject is "Multiple Documents" only when more
                                            // than one archive is attached. Otherwise it is empty.
                                            if (file_zipUris.size()>1) {
                                                intent3.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                            }else{
                                                intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                                            }
                                            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                    resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                intent3.putExtra(Intent.EXTRA_STREAM, file_zipUris);
                                                intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                intentList.add( intent3 ) ;
                                            }
                                        }
                                        if (intentList.size()>0) {
                                            Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                            emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                            // The zip email chooser uses request code 3. The PDF
                                            // and JPG email paths use 4.
                                            startActivityForResult(emailIntent,3);
                                        }else {
                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    shareIntent.setType("application/zip");
                                    // The subject comes from the "folder_name" preference, and an
                                    // unset value gives an empty subject. All zip URIs go in one
                                    // multi-send.
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, preferences.getString("folder_name", ""));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, file_zipUris);
                                    startActivity(Intent.createChooser(shareIntent, "Share JPG file"));
                                    break;
                                }
                                case 1: {
                                    if (!preferences.getString("email", "").equals("")) {
                                        final List<Intent> intentList = new ArrayList<Intent>() ;
                                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
                                        if (!resolveInfos.isEmpty()){
                                            for ( ResolveInfo resolveInfo : resolveInfos ){
                                                Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                intent3.setType("application/zip");
                                                if (file_zipUris.size()>1) {
                                                    intent3.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                                }else{
                                                    intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                                                }
                                                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                        resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                        resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                        resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                    intent3.putExtra(Intent.EXTRA_STREAM, file_zipUris);
                                                    intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                            {preferences.getString("email", "")});
                                                    intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                    intentList.add( intent3 ) ;
                                                }
                                            }
                                            if (intentList.size()>0) {
                                                Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                                emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                                startActivityForResult(emailIntent,3);
                                            }else {
                                                Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                            }

                                        }else {
                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        final View mview = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
                                        final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                        text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                        text.setSelectAllOnFocus(true);
                                        text.setText(preferences.getString("email", ""));
                                        // Here the dialog is created and shown in one chain, with
                                        // no reference kept. The delayed keyboard toggle below
                                        // therefore uses the activity context.
                                        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.myemail)).setView(mview).setPositiveButton(getResources().getString(R.string.sav), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final EditText text=(EditText) mview.findViewById(R.id_2.rename_edittext);
                                                if (Util.isEmail(text.getText().toString())) {
                                                    editor=preferences.edit();
                                                    editor.putString("email", text.getText().toString());
                                                    editor.commit();
                                                    dialog.dismiss();
                                                    final List<Intent> intentList = new ArrayList<Intent>() ;
                                                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                    intent.setType("application/zip");
                                                    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                                                    if (!resolveInfos.isEmpty()){
                                                        for ( ResolveInfo resolveInfo : resolveInfos ){
                                                            Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                            intent3.setType("application/zip");
                                                            if (file_zipUris.size()>1) {
                                                                intent3.putExtra(Intent.EXTRA_SUBJECT, "Multiple Documents");
                                                            }else{
                                                                intent3.putExtra(Intent.EXTRA_SUBJECT, "");
                                                            }
                                                            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                                                                    resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                                                                    resolveInfo.activityInfo.name.toLowerCase().contains("blue") ||
                                                                    resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                                                                intent3.putExtra(Intent.EXTRA_STREAM, file_zipUris);
                                                                intent3.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                                                                        {preferences.getString("email", "")});
                                                                intent3.setPackage( resolveInfo.activityInfo.packageName );
                                                                intentList.add( intent3 ) ;
                                                            }
                                                        }
                                                        if (intentList.size()>0) {
                                                            Intent emailIntent = Intent.createChooser(intentList.remove(0), "Export");
                                                            emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                                                            startActivityForResult(emailIntent,3);
                                                        }else {
                                                            Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else {
                                                        Toast.makeText(context, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
                                                    }
                                                }else {
                                                    dialog.dismiss();
                                                    new AlertDialog.Builder(context)
                                                            .setTitle(getResources().getString(R.string.warning))
                                                            .setMessage(getResources().getString(R.string.invalidemailaddress))
                                                            .setPositiveButton(getResources().getString(R.string.ok), null)
                                                            .create().show();
                                                }
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Uses the activity context for the input manager,
                                                // unlike the other two cancel handlers, which take
                                                // it from the dialog.
                                                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                        // Same 100 ms keyboard toggle as the other address
                                        // prompts, skipped when mapp.isPad() is true.
                                        if (!mapp.isPad()) {
                                            Timer timer=new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager inputMgr = (InputMethodManager)
                                                            context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
                                                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) ;
                                                }
                                            }, 100);
                                        }

                                    }

                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };



}
