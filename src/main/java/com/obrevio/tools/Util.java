package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.obrevio.entity.DefulatCloudDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.MyApplication;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Date, name, size, PDF, network and share helpers used across the screens.
 */
public class Util {
    /** Share targets 0-9 of the export sheet; 9 opens the default-cloud screen. */
    public static final String[] CLOUD_NAMES = {"Dropbox", "Evernote", "Google Drive", "Box", "OneDrive",
            "OneNote", "Wi-Fi Transfer", "Amazon Drive", "Mega", "More"};
    private static final String[] DATE_CODES = {"yyyy", "MM", "dd", "HH", "mm", "ss"};
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** A date as used in default document names and page labels, free of characters a folder name can't hold. */
    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(date);
    }

    /** One part of the date: 1 year, 2 month, 3 day, 4 hours, 5 minutes, 6 seconds. */
    public static String dateToString_year(Date date, int code) {
        return new SimpleDateFormat(DATE_CODES[code - 1], Locale.US).format(date);
    }

    public static String getDateTostr1(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(date);
    }

    /** Reads what getDateTostr1 writes; null when the text is not such a date. */
    public static Date stringToDate22(String date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Fills a name template: the words for year, month and day become today's values. */
    public static String getDefulatStringName(String template, Context context) {
        Date now = new Date();
        return template.replace(context.getString(R.string.year), dateToString_year(now, 1))
                .replace(context.getString(R.string.month), dateToString_year(now, 2))
                .replace(context.getString(R.string.day), dateToString_year(now, 3));
    }

    /** Whether a stored picture path is a content URI rather than a file path. */
    public static boolean getisuri(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isPkgInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sends the files to the given app; the total size and export size go along as extras. */
    public static void findAndGotoApp1(Activity activity, String pkg, ArrayList<Uri> uris, long totalBytes, int exportSize) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(pkg);
        intent.setType("application/pdf");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra("total_size", totalBytes);
        intent.putExtra("export_size", exportSize);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /** Offers to install the fax app from the store. */
    public static void showFaxDowloadDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Install the fax app to send this document by fax?")
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.obrevio.tinyfax"))))
                .setNegativeButton(R.string.cancel, null).show();
    }

    public static int getPdfPages(String path) {
        try {
            PdfReader reader = new PdfReader(path);
            int pages = reader.getNumberOfPages();
            reader.close();
            return pages;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether the file is a PDF that can be read. */
    public static boolean isOpenPdf(String path) {
        return getPdfPages(path) > 0;
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** The size of a file, or of everything under a folder. */
    public static long getFileSize(File file) throws Exception {
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(file.getPath());
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    private static String format(long size, String pattern, String space) {
        DecimalFormat df = new DecimalFormat(pattern);
        if (size < 1024) {
            return size + space + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + space + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + space + "MB";
        }
        return df.format(size / 1073741824.0) + space + "GB";
    }

    /** Size text for progress, e.g. "1.50MB". */
    public static String FormetFileSize(long size) {
        return format(size, "0.00", "");
    }

    /** Size text for labels, e.g. "1.5 MB". */
    public static String FormetFileSize1(long size) {
        return format(size, "0.0", " ");
    }

    /** About how large the pages get when re-encoded: 0 as they are, 1 medium, 2 small. */
    public static long getFilesizeAbout(long size, int level) {
        if (level == 1) {
            return size * 3 / 10;
        } else if (level == 2) {
            return size / 10;
        }
        return size;
    }

    /** Share targets 0-9 with the ticks that DefulatCloud_Activity keeps; "More" is always listed. */
    public static List<DefulatCloudDao> getCloudList(Activity activity, MyApplication mapp) {
        SharedPreferences preferences = activity.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
        List<DefulatCloudDao> list = new ArrayList<>();
        for (int i = 0; i < CLOUD_NAMES.length; i++) {
            list.add(new DefulatCloudDao(i, i == 9 || preferences.getBoolean("defulatcloud_" + i, true)));
        }
        return list;
    }

    /**
     * The device's Wi-Fi address; without Wi-Fi, its first other non-loopback address, or the
     * loopback address when it has none.
     */
    public static String getIPAddress(boolean useIPv4) {
        if (useIPv4 && MyApplication.getInstance() != null) {
            WifiManager wifi = (WifiManager) MyApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
            }
        }
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        String host = addr.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useIPv4 ? "127.0.0.1" : "::1";
    }

    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
