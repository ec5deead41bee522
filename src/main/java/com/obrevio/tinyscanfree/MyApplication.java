/*
 * Process-wide state holder and bitmap helper for the app, created once by the platform before any
 * screen. onCreate builds a kilobyte-sized LruCache of BitmapDrawables, a pool of soft-referenced
 * bitmaps for decoder reuse, the connectivity service handle, the default display and the
 * Universal Image Loader setup, and it publishes itself through a static reference.
 * decodeSampledBitmapFromFile ties the pieces together: it measures a file, picks a sample size,
 * borrows a matching pooled bitmap as the decode target and falls back to a cheaper pixel format
 * if decoding fails. The many plain fields carry photo paths, bytes, flags and lists from one
 * screen to the next, so a value stays put until some caller overwrites or clears it.
 */
package com.obrevio.tinyscanfree;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.obrevio.data.AlbumFile;
import com.obrevio.data.AlbumFolder;
import com.obrevio.entity.Photo_info;
import com.obrevio.entity.Photo_item;
import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tools.MyApp;
import com.obrevio.tools.MyBaseImageDownLoader;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.milton.simpleton.SimpletonServer;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Each getter returns the stored object itself, not a copy, so lists and arrays handed out here
 * are shared with every other holder of them.
 */
public class MyApplication extends MyApp {
    private float photowidth;
    private float photoheight;
    private Display display;
    private int degree;
    private boolean isFront=false;
    private boolean isFirstCamera=true;
    private Matrix matrix;
    private int[] newData;
    public int max =8000000;
    public int maxperm=130000;
    private String nowpath;
    private Activity mActivity;
    private String newfilepath;
    private int oritation;
    private String savePath="";//照片保存路径
    private boolean isAmazon=false;//是不是亚马逊市场
    private boolean isUpdate=false;
    private boolean isBatch=false;
    private boolean isPad=false;
    private boolean isAdd=false;
    private boolean islist=false;
    private boolean islistchanged=false;
    private int listitemid=0;
    private boolean is_uploadBackUpFile=false;//是否正在上传备份文件
    public FirebaseAnalytics mFirebaseAnalytics;
    public void setIs_uploadBackUpFile(boolean is_uploadBackUpFile){
        this.is_uploadBackUpFile=is_uploadBackUpFile;
    }
    public boolean getIs_uploadBackUpFile(){
        return this.is_uploadBackUpFile;
    }
    public void setIsshowBatch(boolean isShowBatch){
        this.isShowBatch=isShowBatch;
    }
    private boolean isShowBatch=true;
    public boolean getIsShowBatch(){
        return  isShowBatch;
    }

    public Activity getServiceActivity(){
        return mActivity;
    }

    public void setServiceActivity(Activity activity){
        this.mActivity= activity;
    }
    private boolean isBuyGoogleAds=false;
    public boolean getIsBuyGoogleAds(){
        return isBuyGoogleAds;
    }
    public void setIsBuyGoogleAds(boolean isBuyGoogleAds){
        this.isBuyGoogleAds=isBuyGoogleAds;
    }

    public void setFolders_scan(ArrayList<Photo_info> folders_scan) {
        this.folders_scan = folders_scan;
    }

    public ArrayList<Photo_info> getFolders_scan() {
        return folders_scan;
    }

    /**
     * Null until setFolders_scan is called; the same holds for idlist and reoderlist below.
     */
    private ArrayList<Photo_info> folders_scan;

    public void setIdlist(ArrayList<Photo_item> idlist) {
        this.idlist = idlist;
    }

    public ArrayList<Photo_item> getIdlist() {
        return idlist;
    }

    private ArrayList<Photo_item> idlist;
    private int page_index=0;
    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public int getPage_index(){
        return page_index;
    }
    private boolean is_editActivity_or_selectAcitiivty=false;
    public boolean getIs_editActivity_or_selectAcitiivty(){
        return is_editActivity_or_selectAcitiivty;
    }
    public void setIs_editActivity_or_selectAcitiivty(boolean is_editActivity_or_selectAcitiivty){
        this.is_editActivity_or_selectAcitiivty=is_editActivity_or_selectAcitiivty;
    }

    public ArrayList<Photo_item> getReoderlist() {
        return reoderlist;
    }

    public void setReoderlist(ArrayList<Photo_item> reoderlist) {
        this.reoderlist = reoderlist;
    }

    private ArrayList<Photo_item> reoderlist;

    /**
     * 编辑裁剪或重拍照片的路径
     */
    private String editphoto_path="";
    public void setEditphot_path(String editphoto_path){
        this.editphoto_path=editphoto_path;
    }
    public String getEditphot_path(){
        return editphoto_path;
    }

    /**
     * is_editphoto_clipping是判断是裁剪还是重拍
     */

    private boolean is_editphoto_clipping=false;
    public void setIs_editphoto_clipping(boolean is_editphoto_clipping){
        this.is_editphoto_clipping=is_editphoto_clipping;
    }
    public boolean getIs_editphoto_clipping(){
        return is_editphoto_clipping;
    }


    /**
     * original_Savebitmap是裁剪之后所形成的编辑页面的那张图
     */
    private Bitmap original_Savebitmap=null;
    public void setOriginal_Savebitmap(Bitmap original_Savebitmap){
        this.original_Savebitmap=original_Savebitmap;
    }
    public Bitmap getOriginal_Savebitmap(){
        return original_Savebitmap;
    }

    private Recycler_PhotoDao recycler_photoDao;
    public Recycler_PhotoDao getRecycler_photoDao(){
        return recycler_photoDao;
    }
    public void setRecycler_photoDao(Recycler_PhotoDao recycler_photoDao){
        this.recycler_photoDao=recycler_photoDao;
    }

    /**
     * isDelete_Recycler_photoDao是判断editactivity里面有没有把photo_info从数据库删除并且存进回收站
     */
    private boolean isDelete_Recycler_photoDao=false;
    public boolean getIsDelete_Recycler_photoDao(){
        return isDelete_Recycler_photoDao;
    }
    public void setIsDelete_Recycler_photoDao(boolean isDelete_Recycler_photoDao){
        this.isDelete_Recycler_photoDao=isDelete_Recycler_photoDao;
    }

    /**
     * receycledao_index可以获取对应界面点击的图片对应回收站里面的位置
     */
    private int receycledao_index;
    public void setreceycledao_index(int receycledao_index){
        this.receycledao_index=receycledao_index;
    }
    public int getreceycledao_index(){
        return receycledao_index;
    }

    private boolean isShwoAdv=true;
    public boolean getIsShowAdv(){
        return isShwoAdv;
    }
    public void setIsShowAdv(boolean isShwoAdv){
        this.isShwoAdv=isShwoAdv;
    }
    private boolean isFileLimitCount=true;
    public boolean getIsFileLimitCount(){
        return isFileLimitCount;
    }
    public void setIsFileLimitCount(boolean isFileLimitCount){
        this.isFileLimitCount=isFileLimitCount;
    }

    private boolean isContainCountry=false;
    public boolean getIsContainCountry(){
        return isContainCountry;
    }
    public void setIsContainCountry(boolean isContainCountry){
        this.isContainCountry=isContainCountry;
    }

    private int densityDpi=0;
    public void setDensityDpi(int densityDpi){
        this.densityDpi=densityDpi;
    }
    public int getDensityDpi(){
        return densityDpi;
    }

    private boolean hasBorder=true;
    public boolean isHasBorder() {
        return hasBorder;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }
    private int processstype=1;
    public int getProcessstype() {
        return processstype;
    }

    public void setProcessstype(int processstype) {
        this.processstype = processstype;
    }

    /**
     * Starts null; clearPicturepath empties this list in place, so any caller still holding it
     * sees it empty, while setPicturepath swaps in a new list.
     */
    private ArrayList<AlbumFile> picturepath=null;

    public ArrayList<AlbumFile> getPicturepath(){
        return picturepath;
    }

    public void setPicturepath( ArrayList<AlbumFile> picturepath){
        this.picturepath=picturepath;
    }

    public void clearPicturepath(){
        if(this.picturepath!=null&&picturepath.size()>0){
            this.picturepath.clear();
        }
    }

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    //设置照片签名的路径

    private String signature_photo_path="";


    public void setSignature_photo_path(String signature_photo_path){
        this.signature_photo_path=signature_photo_path;
    }
    public String getSignature_photo_path(){

        return signature_photo_path;
    }
    private boolean is_first_one_jpegSignature=false;
    public boolean getIs_first_one_jpegSignature(){
        return is_first_one_jpegSignature;
    }
    public void setIs_first_one_jpegSignature(boolean choice){
        this.is_first_one_jpegSignature=choice;
    }


    /**
     * Order matters here: the memory cache must exist before images are cached, and appContext
     * must be set before initImageLoader, because the downloader is built from that static field.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        matrix=new Matrix();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A pad is told once, from the screen: a smallest width of 600dp or a large screen.
        Configuration screen = getResources().getConfiguration();
        setPad(screen.smallestScreenWidthDp >= 600
                || (screen.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (Utils.hasHoneycomb()) {
            // The reuse pool is created only on API 11 and above; on older systems it stays null,
            // and addResuableBit, clearReuseData and getBitmapFromReusableSet all check for that.
            mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
        }
        if (mMemoryCache == null) {
            // The cache budget is a quarter of the heap limit, counted in kilobytes to match
            // sizeOf; with a 256 MB heap that is 262144 / 4 = 65536 KB.
            final int memClass = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 4;
            mMemoryCache = new LruCache<String, BitmapDrawable>(memClass) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    // Entry cost is the bitmap's byte count divided by 1024, so a 1000x750
                    // ARGB_8888 bitmap (3,000,000 bytes) costs 2929; a bitmap under 1 KB, or one
                    // whose size lookup failed and gave 0, costs 1 so no entry is free.
                    final int bitmapSize = getBitmapSize(value) / 1024;
                    return bitmapSize == 0 ? 1 : bitmapSize;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                    // Called on eviction and also when put replaces a key or remove drops it;
                    // clearing the cached flag here pairs with addBitmapToMemoryCache setting it,
                    // so a RecyclingBitmapDrawable knows when the cache no longer holds it.
                    if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                        ((RecyclingBitmapDrawable) oldValue).setIsCached(false);

                    } else {
                        hasHoneycomb();
                    }
                }
            };
        }
        // Kept for goToWifiSettingsIfDisconnected, which dereferences it without a null check, so
        // that method must not run before onCreate.
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        getSharedPreferences("msp", Activity.MODE_PRIVATE);


        // Until this line runs, getInstance returns null.
        appContext = this;
        // Must run before any getWindowWidth, getWindowHeight, getHalfWidth or getQuarterWidth
        // call, since those dereference display directly.
        init();
        initImageLoader(getApplicationContext());
    }
    private static MyApplication appContext;
    public static MyApplication getInstance() {
        return appContext;
    }

    public boolean isMoreGallary() {
        return isMoreGallary;
    }

    public void setMoreGallary(boolean moreGallary) {
        isMoreGallary = moreGallary;
    }

    private boolean isMoreGallary=false;
    /**
     * Fetches the default display only once; later calls keep the first Display object.
     */
    private void init() {
        if (display == null) {
            display = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay();
        }
    }
    private ArrayList<AlbumFolder> mAlbumFolders=new ArrayList<AlbumFolder>();
    public void setmAlbumFolders(ArrayList<AlbumFolder> mAlbumFolders){
        this.mAlbumFolders=mAlbumFolders;
    }
    public ArrayList<AlbumFolder> getmAlbumFolders(){
        return mAlbumFolders;
    }
    private ArrayList<AlbumFile> checkedItems=new ArrayList<>();
    /**
     * Appends rather than replaces, and does not check for duplicates, so adding the same
     * AlbumFile twice lists it twice until clearCheckeditems.
     */
    public void setCheckditems( AlbumFile albumfile){
        this.checkedItems.add(albumfile);
    }
    public  ArrayList<AlbumFile> getCheckditems(){
        return checkedItems;
    }

    public void clearCheckeditems(){
        this.checkedItems.clear();
    }


    /**
     * Static, but it reads the static appContext, so it works only after onCreate has assigned it.
     */
    public static void initImageLoader(Context context) {

        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        // With this set, loading the same URI at a new size replaces the smaller in-memory copy
        // instead of keeping both.
        config.denyCacheImageMultipleSizesInMemory();
        // The cast applies to maxMemory before the division, so the result is a quarter of the
        // heap limit in bytes, unlike the kilobyte budget of mMemoryCache.
        int defaultPriority = (int) Runtime.getRuntime().maxMemory() / 4;
        config.memoryCacheSize(defaultPriority);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        // LIFO makes the most recently requested image load first, which favours rows that have
        // just scrolled into view over older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        MyBaseImageDownLoader mMyBaseImageDownLoader = new MyBaseImageDownLoader(appContext, 5 * 1000, 5 * 1000);
        config.imageDownloader(mMyBaseImageDownLoader);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
    /**
     * Uses the app's external cache directory when external storage is mounted and the internal
     * cache directory otherwise, creating the folder if it is missing, and returns its absolute
     * path.
     */
    public String getCachePath() {
        String cachePath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = getCacheDir().getAbsolutePath();
        }
        File filload=new File(cachePath);
        if (!filload.exists()){
            filload.mkdirs();

        }
        return cachePath;
    }
    public int getWindowWidth() {
        return display.getWidth();
    }
    public int getWindowHeight() {
        return display.getHeight();
    }


    /**
     * Integer division drops the remainder: a 1081-pixel-wide display gives 540 here and 270 from
     * getQuarterWidth.
     */
    public int getHalfWidth() {
        return display.getWidth() / 2;
    }
    public int getQuarterWidth() {
        return display.getWidth() / 4;
    }

    /**
     * SoftReference does not override equals, so each call adds a new entry even for a bitmap
     * already in the pool; the garbage collector may clear any entry under memory pressure.
     */
    public void addResuableBit (BitmapDrawable bitmap){
        if (hasHoneycomb() && mReusableBitmaps!=null) {
            mReusableBitmaps.add(new SoftReference<Bitmap>(bitmap.getBitmap()));
        }
    }
    /**
     * Drops both the int pixel array and the raw photo bytes; clearphotodata below drops only the
     * bytes.
     */
    public void clearData() {
        this.newData = null;
        this.photodata = null;
    }
    public void clearphotodata() {

        this.photodata = null;
    }
    public void clearReuseData() {
        if (mReusableBitmaps!=null) {
            mReusableBitmaps.clear();
        }
    }

    /**
     * Null paths or drawables are ignored silently, and so is every call made while the cache is
     * null; putting an existing key replaces the old drawable and triggers entryRemoved for it.
     */
    public void addBitmapToMemoryCache(String path, BitmapDrawable photo) {
        if (path != null && photo != null &&mMemoryCache!=null) {
            if (RecyclingBitmapDrawable.class.isInstance(photo)) {
                ((RecyclingBitmapDrawable) photo).setIsCached(true);
            }
            mMemoryCache.put(path, photo);
        }
    }

    /**
     * Created in onCreate unless setmMemoryCache already supplied one, and may be replaced later
     * through setmMemoryCache.
     */
    private LruCache<String, BitmapDrawable> mMemoryCache;
    private HashSet<SoftReference<Bitmap>> mReusableBitmaps;


    /**
     * Walks the pool once, removing cleared references and immutable bitmaps as it goes, and takes
     * the first bitmap whose size matches the pending decode; that bitmap is removed too, so it
     * cannot be handed to two decodes at once. Returns null when nothing fits.
     */
    private Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            Bitmap item;
            while (iterator.hasNext()) {
                item = iterator.next().get();
                if (null != item && item.isMutable()) {
                    if (canUseForInBitmap(item, options)) {
                        bitmap = item;
                        iterator.remove();
                        break;
                    }

                } else {
                    iterator.remove();
                }

            }

        }
        return bitmap;
    }

    /**
     * Requires an exact size match after sampling: a 4000x3000 source with inSampleSize 4 needs a
     * 1000x750 candidate. Integer division truncates, so 4001 / 4 also yields 1000.
     */
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;

        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * Returns null both when the key is absent and when no cache exists; a hit also marks the
     * entry most recently used.
     */
    public BitmapDrawable getBitmapFromMemCache(String key) {
        if (mMemoryCache != null) {
            final BitmapDrawable mem = mMemoryCache.get(key);
            return mem;

        }

        return null;
    }
    /**
     * Throws ClassCastException if the given context's application object is not a MyApplication.
     */
    public static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }
    public void clearMemCache()
    {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }
    /**
     * Uses getByteCount on API 12 and above and rowBytes times height below that; any exception
     * yields 0, which sizeOf then raises to 1.
     */
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        try {
            if (hasHoneycombMR1()) {
                return bitmap.getByteCount();
            } else {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public boolean isFirstCamera() {
        return isFirstCamera;
    }

    public void setFirstCamera(boolean firstCamera) {
        isFirstCamera = firstCamera;
    }

    public boolean isAmazon() {
        return isAmazon;
    }

    public void setAmazon(boolean amazon) {
        isAmazon = amazon;
    }

    public int getOritation() {
        return oritation;
    }

    public void setOritation(int oritation) {
        this.oritation = oritation;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isPad() {
        return isPad;
    }

    public void setPad(boolean pad) {
        isPad = pad;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isIslist() {
        return islist;
    }

    public void setIslist(boolean islist) {
        this.islist = islist;
    }

    public boolean isIslistchanged() {
        return islistchanged;
    }

    public void setIslistchanged(boolean islistchanged) {
        this.islistchanged = islistchanged;
    }

    public int getListitemid() {
        return listitemid;
    }

    public void setListitemid(int listitemid) {
        this.listitemid = listitemid;
    }

    private int stateheight=0;
    public String getNewfilepath() {
        return newfilepath;
    }

    public void setNewfilepath(String newfilepath) {
        this.newfilepath = newfilepath;
    }
    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }
    private int dispalyheight;
    private int displaywidth;
    private int sizeid=0;
    public int getSizeid() {
        return sizeid;
    }
    public int getStateheight() {
        return stateheight;
    }

    public void setStateheight(int stateheight) {
        this.stateheight = stateheight;
    }
    public int getDisplaywidth() {
        return displaywidth;
    }
    public void setSizeid(int sizeid) {
        this.sizeid = sizeid;
    }
    /**
     * Starts true; setPhotofrom is the only way it changes.
     */
    private boolean photofrom=true;
    private String currentPath="";
    private String photopath=null;
    /**
     * Raw image bytes held between screens; nulled by clearData and clearphotodata.
     */
    private byte[] photodata=null;
    private Uri photoUri;

    public boolean isPhotofrom() {
        return photofrom;
    }

    public void setPhotofrom(boolean photofrom) {
        this.photofrom = photofrom;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public byte[] getPhotodata() {
        return photodata;
    }

    public void setPhotodata(byte[] photodata) {
        this.photodata = photodata;
    }

    public void setDispalyheight(int dispalyheight) {
        this.dispalyheight = dispalyheight;
    }

    public void setDisplaywidth(int displaywidth) {
        this.displaywidth = displaywidth;
    }



    public int getDispalyheight() {
        return dispalyheight;
    }

    public void setPhotowidth(float photowidth) {
        this.photowidth = photowidth;
    }

    public void setPhotoheight(float photoheight) {
        this.photoheight = photoheight;
    }

    public float getPhotowidth() {
        return photowidth;
    }

    public float getPhotoheight() {
        return photoheight;
    }

    private int faqid=0;
    public int getFaqid() {
        return faqid;
    }
    public void setFaqid(int faqid) {
        this.faqid = faqid;
    }
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Two passes: the first reads only the dimensions into options, the second decodes at the
     * chosen sample size. If the file cannot be read, the bounds come back as -1, so the sample
     * size stays 1, and decodeFile returns null, which is passed on to the caller. If the retry
     * itself throws, the error leaves this method.
     */
    public Bitmap decodeSampledBitmapFromFile(String file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Borrowing a pooled bitmap also sets inMutable, so the decoded result can itself be
        // pooled and reused later.
        if (Utils.hasHoneycomb()) {
            addInBitmapOptions(options, mMemoryCache);
        }

        options.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(file, options);
        } catch (Exception | OutOfMemoryError e) {
            // The retry uses 2 bytes per pixel instead of 4 and no pooled bitmap, and runs only
            // when the first decode fails.
            options.inBitmap = null;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(file, options);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The cache argument is only tested for null, not read; the bitmap comes from the
     * soft-reference pool, and when none matches, inBitmap is left as it was.
     */
    private void addInBitmapOptions(BitmapFactory.Options options, LruCache<String, BitmapDrawable> cache) {
        options.inMutable = true;
        if (cache != null) {

            Bitmap inBitmap = getBitmapFromReusableSet(options);
            if (inBitmap != null) {

                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Example for a 4000x3000 image with a 1000x1000 request: the height ratio rounds to 3 and the
     * width ratio to 4, and the smaller ratio, 3, is taken. The pixel check then allows 12,000,000
     * / 9 = 1,333,333 against a cap of 2,000,000, so 3 is returned. An image no larger than the
     * request on both sides returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // width * height is computed in int arithmetic before the conversion to float.
            final float totalPixels = width * height;

            // Up to twice the requested pixel count is accepted, so taking the smaller ratio
            // cannot leave an image far larger than asked for.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the sample size one step at a time until the sampled pixel count fits under
            // the cap; this can produce a value that is not a power of two.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }



        }
        return inSampleSize;
    }

    private boolean isHomePress=false;

    public boolean isHomePress() {
        return isHomePress;
    }

    public void setHomePress(boolean homePress) {
        isHomePress = homePress;
    }

    /**
     * Returns the same array that setNewData stored, not a copy; clearData sets it back to null.
     */
    public int getNewData()[] {
        return newData;
    }

    public void setNewData(int newData[]) {
        this.newData = newData;
    }



    public String getNowpath() {
        return nowpath;
    }

    public void setNowpath(String nowpath) {
        this.nowpath = nowpath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
    private String currentUser;
    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }
    private int MaxWidth;
    private int MaxHeight;


    public int getMaxWidth() {
        return MaxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        MaxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return MaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        MaxHeight = maxHeight;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public  Uri getPhotoUri() {
        return photoUri;
    }

    public  void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }



    /**
     * Starts at -1 until setRate is called.
     */
    private int rate=-1;
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    private String price="";

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The getter returns this live map, so entries added through it are visible to every caller,
     * while setRequestIds replaces the whole map.
     */
    private Map<String,String> requestIds=new HashMap<>();

    public Map<String, String> getRequestIds() {
        return requestIds;
    }

    public void setRequestIds(Map<String, String> requestIds) {
        this.requestIds = requestIds;
    }

    /**
     * Defaults to 10000 until setPort changes it.
     */
    private   int port=10000 ;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Null until setSs is called; getSs simply returns whatever server object was stored last.
     */
    private SimpletonServer ss =null;

    public SimpletonServer getSs() {
        return ss;
    }

    public void setSs(SimpletonServer ss) {
        this.ss = ss;
    }

    private String wifiPassword;

    /**
     * The Wi-Fi transfer server's password, drawn at random once per run; the help screen shows it.
     */
    public String getWifiPassword() {
        if (wifiPassword == null) {
            // Masking with Long.MAX_VALUE clears the sign bit so the text never starts with a
            // minus sign; radix 36 uses digits and lowercase letters, giving at most 13
            // characters.
            wifiPassword = Long.toString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE, 36);
        }
        return wifiPassword;
    }

    /**
     * Only reports whether an active network exists and is connected: true in that case, false
     * when there is no active network or it is not connected. It opens no settings screen itself.
     */
    public synchronized boolean goToWifiSettingsIfDisconnected() {

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * True on API 11 and above; it decides whether the reuse pool is created in onCreate.
     */
    public static boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private ConnectivityManager mConnectivityManager;

    /**
     * Returns the live cache; replacing it through setmMemoryCache keeps later puts and gets on
     * the new instance, while the old one keeps its own contents.
     */
    public  LruCache<String, BitmapDrawable> getmMemoryCache() {
        return mMemoryCache;
    }

    public void setmMemoryCache(LruCache<String, BitmapDrawable> mMemoryCache) {
        this.mMemoryCache = mMemoryCache;
    }

    /**
     * Fixed when the object is built and has no setter, so getDropboxApikey returns this same text
     * for the whole run.
     */
    private String dropbox_apikey ="YOUR_DROPBOX_APP_KEY";

    public String getDropboxApikey() {
        return dropbox_apikey;
    }
}
