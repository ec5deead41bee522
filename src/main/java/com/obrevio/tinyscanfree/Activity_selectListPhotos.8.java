package com.obrevio.tinyscanfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import com.obrevio.drawViews.Select_DragGridAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.FileToZip1;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {
    private static ArrayList<Photo_item> list;
    private String root_Path2;
    private Select_DragGridAdapter adapter = null;
    private ProgressDialog progressDialog;
    private int export_size = 0;
    private int jpg_count = 0;
    private boolean isMoveImageSort;
    private String compressJpeg_Path;
    private boolean isPdfPreView;
    private String compressipg_topdf_Path;
    private String compressipg_tojpg_zip;
    private Thread mThread;
    private boolean islongclick;
    private SharedPreferences preferences;
    private Context context;
    private Activity_selectListPhotos mActivity;
    private boolean isSelect;
    private ArrayList<Photo_item> idlist;
    MyApplication mapp;
    private RelativeLayout reolder_longpress_relativelayout;
    private RelativeLayout select_listphoto_select_relativelayout2;

    /**
     * Suffix matching is case-sensitive, so ".JPG" does not match ".jpg".
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(name)) {
                return true;
            } else {
                return false;
            }
        }

    }

    // Orders file names by the three characters in front of the ".jpg" extension.
    static Comparator<String> comparator3 = new Comparator<String>() {
        public int compare(String arg0, String arg1) {
            // For a 22-character name, length - 7 = 15 and length - 4 = 18, so this compares the
            // last three of the 18 digits as text. That is safe only because all three are digits
            // of equal width.
            String s1 = arg0.substring(arg0.length() - 7, arg0.length() - 4);
            String s2 = arg1.substring(arg1.length() - 7, arg1.length() - 4);
            return s1.compareTo(s2);
        }
    };

    /**
     * Re-encodes the folder's images into compressJpeg_Path on a worker thread. Earlier .jpg
     * output there is removed first, and the result is reported through handler.
     */
    public void CompressImage() {
        File comfile = new File(compressJpeg_Path);
        if (comfile.exists()) {
            File[] oldfilepath = comfile.listFiles(new MyFilter(".jpg"));
            for (File deloldfile : oldfilepath) {
                clearFile(deloldfile);
            }
        } else {
            comfile.mkdir();
        }

        // The dialog is shown only while the activity is alive. A dialog on a window that is being
        // torn down cannot be shown.
        if (!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.processing));
        }

        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                File file = new File(preferences.getString("folder_path", ""));
                String[] files = file.list();
                // After a long press only the selected items are exported. Their file names are
                // cut after the last "/", and they are still opened relative to folder_path below.
                if (islongclick) {
                    files = new String[idlist.size()];
                    for (int m = 0; m < idlist.size(); m++) {
                        files[m] = idlist.get(m).getPath().substring(idlist.get(m).getPath().lastIndexOf("/") + 1,
                                idlist.get(m).getPath().length());
                    }
                }
                List<String> fileList = new ArrayList<String>();
                if(files!=null){
                    for (int i = 0; i < files.length; i++) {
                        // matches() must cover the whole name, so only names of 18 digits, one
                        // more character and "jpg" pass, always 22 characters long; comparator3
                        // and the page-size digit read at index 14 rely on that length. The dot is
                        // a regex wildcard, so any character is accepted in that position.
                        if(files[i].matches("[0-9]{18}.jpg")){
                            fileList.add(files[i]);
                        }
                    }
                }

                Collections.sort(fileList, comparator3);

                int size = fileList.size();
                for (int index = 0; index < size; index++) {
                    try {
                        File mFile = new File(file.getPath() + "/" + fileList.get(index));
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(mFile));
                        // compressJpeg_Path is used as a plain prefix, so it has to end with a
                        // separator. The same holds for compressipg_topdf_Path and root_Path2
                        // where file names are appended to them.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(compressJpeg_Path
                                + fileList.get(index)));
                        // export_size 0, 1 and 2 map to JPEG quality 100, 50 and 5.
                        if (export_size == 0) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        } else if (export_size == 1) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                        } else if (export_size == 2) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bos);
                        }
                        bos.close();
                    } catch (IOException e) {
                        String str = e.getMessage();
                        System.err.println(str);
                    }
                }

                // Ten or more images are zipped under the folder name plus "_jpg" and reported
                // with 333. Fewer images stay as separate files and are reported with 33.
                if (jpg_count > 9) {
                    File comfile1 = new File(compressipg_tojpg_zip);
                    if (comfile1.exists()) {
                        File[] oldfilepath2 = comfile1.listFiles();
                        if (oldfilepath2 != null) {
                            for (File deloldfile2 : oldfilepath2) {
                                clearFile(deloldfile2);
                            }
                        }
                    } else {
                        comfile1.mkdir();
                    }

                    try {
                        FileToZip1.fileToZip(compressJpeg_Path, compressipg_tojpg_zip, (preferences
                                .getString("folder_name", "") + "_jpg"), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Message message = new Message();
                    message.what = 333;
                    handler.sendMessage(message);

                } else {
                    Message message = new Message();
                    message.what = 33;
                    handler.sendMessage(message);
                }
            }
        });

        mThread.start();
    }

    /**
     * Builds a PDF of the folder's images, one page per image in comparator3 order, at the quality
     * chosen by export_size. Completion is reported through handler with 3.
     */
    public void createPDF() {
        if (!mActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));
        }

        mThread = new Thread(new Runnable() {
            private PdfWriter writer;

            @Override
            public void run() {
                File comfile = new File(root_Path2);
                if (comfile.exists()) {
                    File[] oldfilepath = comfile.listFiles(new MyFilter(".pdf"));
                    for (File deloldfile : oldfilepath) {
                        clearFile(deloldfile);
                    }
                } else {
                    comfile.mkdir();
                }

                File comfile1 = new File(compressipg_topdf_Path);
                if (comfile1.exists()) {
                    File[] oldfilepath2 = comfile1.listFiles(new MyFilter(".pdf"));
                    for (File deloldfile2 : oldfilepath2) {
                        clearFile(deloldfile2);
                    }
                } else {
                    comfile1.mkdir();
                }

                File file2 = new File(preferences.getString("folder_path", ""));
                if (file2.exists()) {
                    File[] pdffilepath = file2.listFiles(new MyFilter(".pdf"));

                    for (File deloldfile : pdffilepath) {
                        clearFile(deloldfile);
                    }
                } else {
                    file2.mkdir();
                }

                File outFile;
                // Full quality writes the PDF next to the source images. The reduced sizes write
                // it into compressipg_topdf_Path instead.
                if (export_size == 0) {
                    outFile = new File(preferences.getString("folder_path", "") + "/" + preferences.getString("folder_name", "") + ".pdf");
                } else {
                    outFile = new File(compressipg_topdf_Path + preferences.getString("folder_name", "") + ".pdf");
                }
                if (outFile.exists()) {
                    outFile.delete();
                }

                String[] files = new File(preferences.getString("folder_path", "")).list();
                List<String> fileList = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    if(files[i].matches("[0-9]{18}.jpg")){
                        fileList.add(files[i]);
                    }
                }

                Collections.sort(fileList, comparator3);

                Rectangle rect = PageSize.A4;
                Document document = new Document();
                PdfCopy copy = null;

                try {
                    // The PdfCopy must be attached before document.open(), because iText only
                    // writes a document through a writer that is registered before it opens.
                    copy = new PdfCopy(document, new FileOutputStream(outFile));
                    document.open();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                int size = fileList.size();
                for (int index = 0; index < size; index++) {
                    // The 15th character of the file name encodes the page size.
                    int isLocationPDF = Integer.parseInt(fileList.get(index).substring(14, 15));
                    Rectangle rect1;
                    // Digits 0 to 5 choose a page size, and the digits 6 to 9 fall back to A4.
                    // Case 5 is a custom size of 241 by 156 points, wider than it is tall.
                    switch (isLocationPDF) {
                        case 0:
                            rect1 = PageSize.LETTER;
                            break;
                        case 1:
                            rect1 = PageSize.A4;
                            break;
                        case 2:
                            rect1 = PageSize.LEGAL;
                            break;
                        case 3:
                            rect1 = PageSize.A3;
                            break;
                        case 4:
                            rect1 = PageSize.A5;
                            break;
                        case 5:
                            rect1 = new Rectangle(241, 156);
                            break;
                        default:
                            rect1 = PageSize.A4;
                            break;
                    }

                    // Step 1: 创建一个pdf文档
                    Document document1 = new Document(rect1);
                    try {

                        // Step 2: 得到pdf的输出流对象 后面的是输入流对象 将写好的pdf保存到这个路径下的文件
                        writer = PdfWriter.getInstance(document1,
                                new FileOutputStream(root_Path2 + preferences.getString("folder_name", "") + ".pdf"));
                        // Step 3: 打开这个文件
                        document1.open();
                        // Step 4: 添加内容到文件中
                        Image image;
                        // Quality 0 embeds the original file as it is. Qualities 1 and 2 decode it
                        // and re-encode it as JPEG at 50 and 5 in memory.
                        if (export_size == 0) {
                            image = Image.getInstance(preferences.getString("folder_path", "") + "/"
                                    + fileList.get(index));

                        } else {

                            Image image1;
                            File mFile = new File(preferences.getString("folder_path", "") + "/" + fileList.get(index));
                            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(mFile));
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (export_size == 1) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                image1 = Image.getInstance(baos.toByteArray());
                            } else if (export_size == 2) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
                                image1 = Image.getInstance(baos.toByteArray());
                            } else {
                                image1 = null;
                            }

                            image = image1;
                        }

                        // Only images as large as the page in either dimension are shrunk, with
                        // the aspect ratio kept. Smaller images keep their own size and are not
                        // enlarged.
                        if (image.getWidth() >= document1.getPageSize().getWidth() || image.getHeight() >= document1.getPageSize().getHeight()) {
                            image.scaleToFit(document1.getPageSize());
                        }

                        float width = image.getScaledWidth();
                        float height = image.getScaledHeight();
                        // Centres the image on the page. On A4 (595 by 842 points) a 400 by 300
                        // image gets x = 97.5 and y = 271.
                        float x = (document1.getPageSize().getWidth() - width) / 2.0f;
                        float y = (document1.getPageSize().getHeight() - height) / 2.0f;
                        image.setAbsolutePosition(x, y);

                        document1.add(image);
                    } catch (DocumentException de) {
                        String str = de.getMessage();
                        System.err.println(str);

                    } catch (IOException ioe) {
                        String str = ioe.getMessage();
                        System.err.println(str);

                    } finally {
                        // document1 is closed only when the writer reports a started page that has
                        // content. That closed file is what the PdfReader below reads.
                        if (writer != null
                                && writer.getPageNumber() != 0
                                && !writer.isPageEmpty()) {
                            document1.close();
                        }
                    }

                    // Each page is first written as a one-page PDF in root_Path2 and then appended
                    // to the combined output through PdfCopy. This is how every page can keep its
                    // own page size. The temporary file is deleted once it has been copied.
                    try {
                        PdfReader reader = new PdfReader(root_Path2 + preferences.getString("folder_name", "") + ".pdf");
                        copy.addDocument(reader);
                        reader.close();
                        new File(root_Path2 + preferences.getString("folder_name", "") + ".pdf").delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }

                }
                document.close();

                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        });
        mThread.start();
    }

    /**
     * Children are deleted first because a directory can only be deleted once it is empty.
     */
    public void clearFile(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (File f : files) {
                clearFile(f);
            }
        }
        file.delete();

    }

    /**
     * Enters selection mode. islongclick makes CompressImage export only the items in idlist.
     */
    private void selectedMnoth() {
        isSelect = true;
        islongclick = true;
        adapter.isse = true;
        adapter.notifyDataSetChanged();
        selected();
        changeView();
    }

    /**
     * Uses reflection to call the hidden setOptionalIconsVisible on MenuBuilder so overflow items
     * show icons. If that fails, the error is printed and the menu opens without icons.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    private boolean get_IsExsitPDFfile() {
        // A zero-length file counts as missing, so a PDF that was left empty is rebuilt instead of
        // being kept.
        File file = new File(preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1, preferences.getString("folder_path", "").length()) + ".pdf");
        return file.exists() && file.length() > 0;
    }

    /**
     * The back key is handled in this order: close the edit panel, then leave selection mode.
     * After that, if nothing changed and the PDF exists, either save a pending reorder or finish.
     * Otherwise the PDF is rebuilt and the update flag is cleared. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (select_listphoto_select_relativelayout2.getVisibility() == View.VISIBLE) {
                hideEdittext();
                return true;
            }

             if (isSelect) {
                unselected();
            } else {
                 // Leaving is allowed only when there are no pending updates and a non-empty PDF
                 // already exists. In every other case the PDF is regenerated first.
                 if (!mapp.isUpdate() && get_IsExsitPDFfile()) {
                     if (isMoveImageSort) {
                         if (isMoveImageSort) {
                             isMoveImageSort = false;
                             saveMoveImageSort();
                         }
                     } else {
                         if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
                             hideReolder_longpressLayout();
                         }
                         finish();
                     }
                 } else {
                     createPDF2();
                     mapp.setUpdate(false);
                 }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the folder's PDF from its original images. Stale PDFs in root_Path2 are cleared on
     * the calling thread before the worker starts.
     */
    public void createPDF2() {
        // A pending reorder is saved before the folder is listed, so the rebuilt PDF sees it.
        if (isMoveImageSort) {
            isMoveImageSort = false;
            saveMoveImageSort();
        }
        mapp.clearMemCache();
        File comfile = new File(root_Path2);
        if (comfile.exists()) {
            File[] oldfilepath = comfile.listFiles(new MyFilter(".pdf"));
            for (File deloldfile : oldfilepath) {
                clearFile(deloldfile);
            }
        } else {
            comfile.mkdir();
        }
        showProgressDialog("", getResources().getString(R.string.processing) + "...");

        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                File file2 = new File(preferences.getString("folder_path", ""));

                // Every existing .pdf in the image folder is deleted before the rebuild. This
                // leaves only the new output.
                File[] oldfilepath = file2.listFiles(new MyFilter(".pdf"));
                if (oldfilepath != null && oldfilepath.length > 0) {
                    int pdfarr_size = oldfilepath.length;
                    for (int i = 0; i < pdfarr_size; i++) {
                        oldfilepath[i].delete();
                    }
                }

                // The output is named after the last path segment of folder_path and placed inside
                // that folder. For example, ".../Receipts" gives ".../Receipts/Receipts.pdf".
                // get_IsExsitPDFfile checks this same path.
                File outFile = new File(preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1, preferences.getString("folder_path", "").length()) + ".pdf");
                if (outFile.exists()) {
                    outFile.delete();
                }

                String[] files = file2.list();
                List<String> fileList = new ArrayList<String>();
                if(files!=null){
                    for (int i = 0; i < files.length; i++) {
                        if(files[i].matches("[0-9]{18}.jpg")){
                            fileList.add(files[i]);
                        }
                    }
                }

                try {
                    Collections.sort(fileList, comparator3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Rectangle rect = PageSize.A4;
                Document document = new Document();
                PdfCopy copy = null;

                try {
                    copy = new PdfCopy(document, new FileOutputStream(outFile));
                    document.open();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                int size = fileList.size();
                for (int index = 0; index < size; index++) {
                    // The 15th character of the file name encodes the page size.
                    int isLocationPDF = Integer.parseInt(fileList.get(index).substring(14, 15));
                    Rectangle rect1;
                    switch (isLocationPDF) {
                        case 0:
                            rect1 = PageSize.LETTER;
                            break;
                        case 1:
                            rect1 = PageSize.A4;
                            break;
                        case 2:
                            rect1 = PageSize.LEGAL;
                            break;
                        case 3:
                            rect1 = PageSize.A3;
                            break;
                        case 4:
                            rect1 = PageSize.A5;
                            break;
                        case 5:
                            rect1 = new Rectangle(241, 156);
                            break;
                        default:
                            rect1 = PageSize.A4;
                            break;
                    }

                    // Step 1: 创建一个pdf文档
                    Document document1 = new Document(rect1);
                    try {

                        // Step 2: 得到pdf的输出流对象 后面的是输入流对象 将写好的pdf保存到这个路径下的文件
                        PdfWriter.getInstance(document1, new FileOutputStream(root_Path2
                                + fileList.get(index) + ".pdf"));
                        // Step 3: 打开这个文件
                        document1.open();
                        // Step 4: 添加内容到文件中
                        Image image1;
                        // This rebuild always embeds the original images, whatever export_size is
                        // set to.
                        image1 = Image.getInstance(file2.getPath() + "/" + fileList.get(index));
                        if (image1.getWidth() >= document1.getPageSize().getWidth()
                                || image1.getHeight() >= document1.getPageSize().getHeight()) {
                            image1.scaleToFit(document1.getPageSize());
                        }
                        float width = image1.getScaledWidth();
                        float height = image1.getScaledHeight();
                        float x = (document1.getPageSize().getWidth() - width) / 2.0f;
                        float y = (document1.getPageSize().getHeight() - height) / 2.0f;
                        image1.setAbsolutePosition(x, y);

                        document1.add(image1);
                    } catch (DocumentException de) {
                        String str = de.getMessage();
                        System.err.println(str);

                    } catch (IOException ioe) {
                        String str = ioe.getMessage();
                        System.err.println(str);

                    } finally {
                        // Closing document1 here writes out the temporary file. This must happen
                        // before PdfReader opens it just below; otherwise the reader sees an
                        // unfinished file.
                        document1.close();
                    }

                    try {
                        PdfReader reader = new PdfReader(root_Path2 + fileList.get(index) + ".pdf");
                        copy.addDocument(reader);
                        reader.close();
                        new File(root_Path2 + fileList.get(index) + ".pdf").delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // isPdfPreView acts once. It is reset before 66 is reported, and a plain rebuild
                // reports 6.
                if (isPdfPreView) {
                    isPdfPreView = false;
                    Message message = new Message();
                    message.what = 66;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 6;
                    handler.sendMessage(message);
                }
            }
        });
        mThread.start();
    }


    /**
     * Offers only share targets whose package or activity name, lowercased, contains str, so str
     * must be lowercase to match. The first match becomes the chooser's main intent and the rest
     * are added as initial intents. Returns false without starting anything when nothing matches.
     * Request code 3.
     */
    public boolean findAndGotoApp_zip(String str, final ArrayList<Uri> uris) {
        final Intent zipIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        zipIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyScan");
        zipIntent.setType("application/zip");

        final List<Intent> intentlist = new ArrayList<Intent>();

        String applications = str;
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(zipIntent, 0);
        if (resInfoList.isEmpty() == false) {
            for (ResolveInfo resInfo : resInfoList) {
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_SUBJECT, "TinyScan");

                String packageName = resInfo.activityInfo.packageName.toLowerCase();
                String name = resInfo.activityInfo.name.toLowerCase();
                if (packageName.contains(applications) || name.contains(applications)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    intent.setPackage(resInfo.activityInfo.packageName);
                    intentlist.add(intent);
                }
            }

            if (intentlist.size() > 0) {
                Intent chooser = Intent.createChooser(intentlist.remove(0), "Export");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentlist.toArray(new Parcelable[]{}));
                startActivityForResult(chooser, 3);
                return true;
            }
        }
        return false;
    }

    /**
     * Same filtering as findAndGotoApp_zip, but for JPEG streams, with request code 4.
     */
    public boolean findAndGotoApp_jpg(String str, ArrayList<Uri> uris) {
        final Intent jpgIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        jpgIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyScan");
        jpgIntent.setType("image/jpeg");

        final List<Intent> intentlist = new ArrayList<Intent>();

        String applications = str;
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(jpgIntent, 0);
        if (resInfoList.isEmpty() == false) {
            for (ResolveInfo resInfo : resInfoList) {
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, "TinyScan");
                String packageName = resInfo.activityInfo.packageName.toLowerCase();
                String name = resInfo.activityInfo.name.toLowerCase();
                if (packageName.contains(applications) || name.contains(applications)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    intent.setPackage(resInfo.activityInfo.packageName);
                    intentlist.add(intent);
                }
            }

            if (intentlist.size() > 0) {
                Intent chooser = Intent.createChooser(intentlist.remove(0), "Export");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentlist.toArray(new Parcelable[]{}));
                startActivityForResult(chooser, 4);
                return true;
            }
        }
        return false;
    }


    /**
     * Copies src to dst in 1 KB chunks until read reports no more bytes.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
