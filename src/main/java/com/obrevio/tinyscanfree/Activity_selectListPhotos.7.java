package com.obrevio.tinyscanfree;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevio.adpter.PageSizeAdapter;
import com.obrevio.drawViews.DragGridView2;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.Util;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {


    private static ArrayList<Photo_item> list;

    // Compares the three-digit page number before ".jpg"
    static Comparator<String> comparator3 = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            // Lexicographic comparison matches numeric order only because page numbers are
            // zero-padded to three digits, e.g. "001" sorts before "012". Names shorter than seven
            // characters throw StringIndexOutOfBoundsException.
            return lhs.substring(lhs.length() - 7, lhs.length() - 4).compareTo(rhs.substring(rhs.length() - 7, rhs.length() - 4));
        }
    };
    private Activity_selectListPhotos mActivity;
    private TextView select_listphoto_name;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String photo_path;

    private String folder_name;

    private String folder_root_path;

    private ArrayList<String> namelist;
    private ArrayList<File> filepaths;
    private boolean islongclick;
    private ProgressDialog progressDialog;

    private String compressipg_topdf_Path;
    private Context context;
    private DragGridView2 dragView;
    private ArrayList<Photo_item> idlist;
    private boolean isMoveImageSort;
    private boolean isSelect;
    MyApplication mapp;
    public String root_doc;
    private int jpg_count = 0;

    /**
     * Matches names ending in the given suffix, case-sensitively. MyFilter2 ignores case.
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        public boolean accept(File dir, String name) {
            if (name.endsWith(this.name)) {
                return true;
            } else
                return false;
        }
    }

    /**
     * Moves the pages in mapp.getIdlist() into copypath on a background thread, renumbering them
     * after the pages already there. Then it posts message 99.
     */
    private void MoveFileMethod(final String copypath) {
        filepaths = new ArrayList<>();
        filepaths.clear();
        if (!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.processing));
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (Photo_item photo_item : mapp.getIdlist()) {
                    filepaths.add(new File(photo_item.getPath()));//源文件地址
                }
                File file=new File(copypath);
                String[] namelistAll=file.list();//获取目标目录下的所有文件名
                namelist=new ArrayList<>();

                // Page names are 18 digits plus ".jpg": a 14-digit yyyyMMddHHmmss stamp, one
                // page-size digit, then a three-digit page number.
                for (int i = 0; i < namelistAll.length; i++) {
                    if (namelistAll[i].matches("[0-9]{18}.jpg")) {//选择文件名字符合日期格式的文件
                        namelist.add(namelistAll[i]);
                    }
                }
                // Any PDF in the target folder is deleted, of any letter case, since it no longer
                // matches the new page set.
                File files[] = file.listFiles(new MyFilter2());
                if (files != null && files.length > 0) {
                    for (int j = 0; j < files.length; j++) {
                        files[j].delete();
                    }
                }
                for (int i = 0; i < filepaths.size(); i++) {
                    File sourceFile = new File(filepaths.get(i).getPath());
                    File originalFile = new File(photo_path+"/.original_"+filepaths.get(i).getName());
                    String file_name = filepaths.get(i).getPath().substring(filepaths.get(i).getPath().lastIndexOf("/") + 1, filepaths.get(i).getPath().length());

                    if (namelist.size() > 0) {
                        // After sorting, the last name holds the highest page number and the first
                        // name supplies the target's timestamp.
                        Collections.sort(namelist, comparator3);
                        // New pages continue after the highest existing number. If the target's
                        // highest is 007, the first moved page (i = 0) gets 008 and the second
                        // gets 009.
                        int size = Integer.parseInt(namelist.get(namelist.size() - 1).substring(15, 18)) + (i + 1);
                        String time = namelist.get(0).substring(0, 14);
                        // Padding keeps the number at three digits, so the name stays 18 digits
                        // for sizes below 1000.
                        if (size < 10) {
                            file_name = time.substring(0, 14) + file_name.substring(14, 15) + "00" + size + ".jpg";
                        } else if (size < 100) {
                            file_name = time.substring(0, 14) + file_name.substring(14, 15) + "0" + size + ".jpg";
                        } else {
                            file_name = time.substring(0, 14) + file_name.substring(14, 15) + size + ".jpg";
                        }
                        File des = new File(copypath + "/" + file_name);
                        try {
                            // The ".original_" companion copy follows the page under its new name.
                            if(originalFile.exists()){
                                File originlFileto=new File(copypath +"/.original_"+file_name);
                                copy(originalFile,originlFileto);
                            }
                            // The source is deleted only after its copy succeeded. If copy throws,
                            // the source stays in place.
                            copy(sourceFile, des);
                            sourceFile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty target numbers pages from 001 and keeps each source's own
                        // timestamp.
                        int size = i + 1;
                        String time = file_name.substring(0, 14);
                        if (size < 10) {
                            file_name = time + file_name.substring(14, 15) + "00" + size + ".jpg";
                        } else if (size < 100) {
                            file_name = time + file_name.substring(14, 15) + "0" + size + ".jpg";
                        } else {
                            file_name = time + file_name.substring(14, 15) + size + ".jpg";
                        }
                        File des = new File(copypath + "/" + file_name);
                        try {
                            if(originalFile.exists()){
                                File originlFileto=new File(copypath +"/.original_"+file_name);
                                copy(originalFile,originlFileto);
                            }
                            copy(sourceFile, des);
                            sourceFile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The source folder lost pages, so its combined PDF is removed.
                File file_pdf = new File(photo_path +"/"+ folder_name + ".pdf");
                if (file_pdf.exists()) {//如果pdf存在删除
                    file_pdf.delete();
                }
                Message message=new Message();
                message.what=99;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Exact, case-sensitive match against entries in root_doc. A missing or unreadable folder
     * gives false.
     */
    public boolean checkdocmentname(String name) {
        boolean flag = false;
        File file = new File(root_doc);
        File[] allfile = file.listFiles();

        if (allfile != null) {
            File filenames[] = file.listFiles();
            for (File file2 : filenames) {
                if (file2.getName().equals(name)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * sizes and sizes2 are parallel. Their index is the value stored under "pagesize" and the
     * page-size digit in page names, in the same order as the switch in create_JpgToPDF.
     */
    private int[] sizes = {R.drawable.size_letter, R.drawable.size_a4,
            R.drawable.size_legal, R.drawable.size_a3, R.drawable.size_a5, R.drawable.size_business};
    private String[] sizes2 = {"Letter", "A4", "Legal", "A3", "A5",
            "Business Card"};
    private ArrayList<HashMap<String, Object>> mlist;
    private AlertDialog mDialog;
    public static HashMap<String, Object> hm;

    private void pdfsizeMethod() {
        final View view = getLayoutInflater().inflate(R.layout.pagesize_dialog, null);

        // Dismisses any earlier dialog so two page-size dialogs never stack.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mDialog = new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.defaultpagesize))
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        null).create();
        mDialog.show();

        mlist = new ArrayList<HashMap<String, Object>>();
        // The bound 6 must equal the length of sizes and sizes2.
        for (int i = 0; i < 6; i++) {
            hm = new HashMap<>();
            hm.put("image", sizes[i]);
            hm.put("size", sizes2[i]);
            // With no stored value, index 1 (A4) is marked selected.
            if (i == preferences.getInt("pagesize", 1)) {
                hm.put("selected", true);
            } else {
                hm.put("selected", false);
            }
            mlist.add(hm);
        }
        ListView pagesizeList = (ListView) view.findViewById(R.id_2.pagesize_list);
        final PageSizeAdapter adapter = new PageSizeAdapter(context, mlist);
        pagesizeList.setAdapter(adapter);
        pagesizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                for (int i = 0; i < 6; i++) {
                    mlist.get(i).put("selected", false);
                }
                mlist.get(arg2).put("selected", true);
                editor = preferences.edit();
                // The chosen row index is stored directly as the page-size code.
                editor.putInt("pagesize", arg2);
                editor.commit();
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        });

    }

    private void renamemethod() {

        // A pending drag reorder is saved before the folder path changes below.
        if (isMoveImageSort) {
            isMoveImageSort = false;
            saveMoveImageSort();
        }

        final View view = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);//这里必须是final的
        final EditText name = (EditText) view.findViewById(R.id_2.rename_edittext);
        name.setSelectAllOnFocus(true);
        name.setText(select_listphoto_name.getText().toString());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.rename)).setView(view)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText folder_name = (EditText) view.findViewById(R.id_2.rename_edittext);
                                Util.hideKeyboard(folder_name);
                                File folder_file = new File(photo_path);
                                // This check compares the untrimmed text, so a name that differs
                                // only by spaces goes on to the checks below.
                                if (folder_name.getText().toString().equals(folder_file.getName())) {
                                    return;
                                } else {
                                    if (folder_name.getText().toString().trim().equals("")) {
                                        String empty = getResources().getString(R.string.filemamecouldbeempty);
                                        showToast(empty);
                                        return;
                                    }
                                    String temp = folder_name.getText().toString().trim();
                                    String dirName = folder_name.getText().toString().trim();
                                    if (checkFilename(dirName)) {
                                        showToast(getResources().getString(R.string.filealreadyexists));
                                    } else {
                                        // When checkName fails, reserved characters become "-" and
                                        // a 14-digit yyyyMMddHHmmss stamp is appended. "a/b"
                                        // becomes "a-b-" followed by the stamp.
                                        if (!checkName(dirName)) {
                                            Timestamp current = new Timestamp(System.currentTimeMillis());
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                            String dateString = sdf.format(current);
                                            String regEx = "([*/\\\\\"?|:<>])";
                                            temp = temp.replaceAll(regEx, "-");
                                            dirName = temp + "-" + dateString;
                                        }

                                        File photo_folder = new File(folder_root_path + dirName);
                                        if (folder_file.exists()) {
                                            folder_file.renameTo(photo_folder);
                                        }
                                        // The folder is already renamed, so the PDF is looked up
                                        // inside the new folder under the old stored name.
                                        File file2 = new File(folder_root_path + dirName + "/" + preferences.getString("folder_name", "") + ".pdf");
                                        if (file2.exists()) {
                                            file2.renameTo(new File(folder_root_path + dirName + "/" + dirName + ".pdf"));
                                        }
                                        editor.putString("folder_path", photo_folder.getPath());
                                        editor.putString("folder_name", dirName);
                                        editor.commit();
                                        photo_path = photo_folder.getPath();
                                        // Cached thumbnails are keyed by "select" plus path, so
                                        // their keys are rebuilt after the rename. Items with a
                                        // null path are skipped.
                                        for (Photo_item photo_item : list) {
                                            if (photo_item.getPath() != null) {
                                                String path = photo_item.getPath();
                                                BitmapDrawable drawable = mapp.getBitmapFromMemCache("select" + path);
                                                mapp.getmMemoryCache().remove("select" + path);
                                                int second_last = path.lastIndexOf("/", path.lastIndexOf("/") - 1);
                                                mapp.addBitmapToMemoryCache("select" + folder_root_path + dirName + "/" + path.substring(second_last + 1, path.length()), drawable);
                                            }
                                        }
                                        relist();
                                        // The title shows the text as typed, not dirName, so any
                                        // appended stamp is not displayed.
                                        select_listphoto_name.setText(folder_name.getText().toString());
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();


    }

    /**
     * Sums file sizes in bytes, over the selection in long-click mode and over the whole list
     * otherwise. Native-ad entries are skipped in their byte total. Also sets jpg_count.
     */
    private long getfileSizeLength() {
        long temp = 0;
        if (islongclick) {
            jpg_count = idlist.size();
            for (int i = 0; i < idlist.size(); i++) {
                temp = temp + new File(idlist.get(i).getPath()).length();
            }
            return temp;
        } else {
            jpg_count = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getIsNativeAds()) {
                    temp = temp + new File(list.get(i).getPath()).length();
                }
            }
            return temp;
        }
    }


    private String root_Path2;
    private int export_size = 0;
    private Thread mThread;

    /**
     * Builds one PDF at compressipg_topdf_Path + folder_name + ".pdf" from the selected pages on a
     * background thread, then posts message 3. Both folder paths are joined to file names without
     * a separator, so they must end with one.
     */
    public void create_JpgToPDF() {

        if (!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));
        }

        mThread = new Thread(new Runnable() {
            private PdfWriter writer;

            @Override
            public void run() {
                // Old PDFs in both work folders are cleared first. mkdir creates only the last
                // path level.
                File file = new File(root_Path2);//指定文件名及路径
                if (file.exists()) {
                    File files[] = file.listFiles(new MyFilter(".pdf"));
                    for (File file2 : files) {
                        clearFile(file2);
                    }
                } else {
                    file.mkdir();
                }
                File file3 = new File(compressipg_topdf_Path);
                if (file3.exists()) {
                    File files[] = file3.listFiles(new MyFilter(".pdf"));
                    for (File file2 : files) {
                        clearFile(file2);
                    }
                } else {
                    file3.mkdir();
                }
                File file2 = new File(compressipg_topdf_Path + folder_name + ".pdf");
                if (file2.exists()) {//如果pdf存在删除
                    file2.delete();
                }
                String devicePath = null;
                String name[] = new String[idlist.size()];
                for (int i = 0; i < idlist.size(); i++) {
                    devicePath = idlist.get(i).getPath();
                    String file_name = devicePath.substring(devicePath.lastIndexOf("/") + 1, devicePath.length());//去除最后一个/的图片的名字
                    name[i] = file_name;
                }
                List<String> fileNames = new ArrayList<>();
                for (int i = 0; i < name.length; i++) {
                    // Names that don't follow the 18-digit page pattern are left out of the PDF.
                    if (name[i].matches("[0-9]{18}.jpg")) {
                        fileNames.add(name[i]);
                    }
                }

                Collections.sort(fileNames, comparator3);
                Rectangle pagesize = PageSize.A4;//默认A4
                Document document0 = new Document();
                PdfCopy copy = null;
                try {
                    copy = new PdfCopy(document0, new FileOutputStream(file2));
                    document0.open();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < fileNames.size(); i++) {
                    // The 15th digit of the file name holds the page size
                    int pdf_size = Integer.parseInt(fileNames.get(i).substring(14, 15));
                    switch (pdf_size) {
                        case (0):
                            pagesize = PageSize.LETTER;
                            break;
                        case (1):
                            pagesize = PageSize.A4;
                            break;
                        case (2):
                            pagesize = PageSize.LEGAL;
                            break;
                        case (3):
                            pagesize = PageSize.A3;
                            break;
                        case (4):
                            pagesize = PageSize.A5;
                            break;
                        case (5):
                            pagesize = new Rectangle(241, 156);
                            break;
                        default:
                            pagesize = PageSize.A4;
                            break;
                    }
                    // Each image is written to its own one-page temporary PDF, then appended
                    // through PdfCopy, so each page keeps its own page size.
                    Document document = new Document(pagesize);
                    // step 2
                    try {
                        // step 3
                        writer = PdfWriter.getInstance(document,
                                new FileOutputStream(root_Path2 + folder_name + ".pdf"));

                        // step 4
                        document.open();
                        //读取原图
                        Bitmap oiginbitmap = BitmapFactory.decodeStream(new FileInputStream(new File(photo_path + "/" + fileNames.get(i))));

                        Image instance = null;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // export_size 0 embeds the original file. 1 and 2 re-encode as JPEG at
                        // quality 50 and 5.
                        if (export_size == 0) {
                            instance = Image.getInstance(photo_path + "/" + fileNames.get(i));
                        } else if (export_size == 1) {
                            oiginbitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            instance = Image.getInstance(stream.toByteArray());
                        } else if (export_size == 2) {
                            oiginbitmap.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                            instance = Image.getInstance(stream.toByteArray());
                        }
                        // Only images that reach or exceed the page width or height are shrunk.
                        // scaleToFit keeps the aspect ratio, and smaller images keep their size.
                        if (instance.getWidth() >= document.getPageSize().getWidth() ||
                                instance.getHeight() >= document.getPageSize().getHeight()
                        ) {
                            //超出页面则缩小
                            instance.scaleToFit(document.getPageSize());//按PDF的尺寸缩小
                        }
                        //计算居中位置
                        instance.setAbsolutePosition((document.getPageSize().getWidth() - instance.getScaledWidth()) / 2, (document.getPageSize().getHeight() - instance.getScaledHeight()) / 2);

                        document.add(instance);

                    } catch (DocumentException de) {
                        System.err.println(de.getMessage());
                    } catch (IOException ioe) {
                        System.err.println(ioe.getMessage());
                    } finally {
                        if (writer != null) {
                            // The document is closed only when a non-empty page was written.
                            if (writer.getPageNumber() != 0) {
                                if (!writer.isPageEmpty()) {
                                    document.close();
                                }
                            }
                        }
                    }


                    PdfReader reader;
                    try {
                        // The temporary page is appended to the combined PDF, then deleted.
                        reader = new PdfReader(root_Path2 + folder_name + ".pdf");
                        copy.addDocument(reader);
                        reader.close();
                        File file4 = new File(root_Path2 + folder_name + ".pdf");
                        file4.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                }
                // Closing document0 finishes the combined PDF before the handler is told.
                document0.close();
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);

            }
        });
        mThread.start();
    }

    /**
     * Accepts ".pdf" in any letter case.
     */
    class MyFilter2 implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name.toLowerCase().endsWith(".pdf")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Display size is read once, while the stored width is still 0.
        if (mapp.getDisplaywidth() == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mapp.setDisplaywidth(dm.widthPixels);
            mapp.setDispalyheight(dm.heightPixels);
        }
        // No reload during a long-click reorder, so the unsaved order is not replaced.
        if (!(islongclick && isMoveImageSort)) {
            relist();
            initDocuments();
        }
        if (isSelect) {
            selected();
        }
        if (dragView != null) {
            dragView.setSelection(preferences.getInt("folder_id_select", 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 999 request answered with result 999 clears the selection and reloads.
        if (requestCode == 999 && resultCode == 999) {
            unselected();
            relist();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void relist() {
        initListData();
        listByGrid();
    }


}
