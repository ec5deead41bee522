package com.obrevio.tinyscanfree;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.obrevio.drawViews.DragGridView2;
import com.obrevio.drawViews.Select_DragGridAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.Util;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/* This Activity is a DragGridView List Page, user can reorder photo list, 
 * delete photo, copy photo, move photo and share photos
 */
@SuppressLint({"NewApi", "CutPasteId"})
public class Activity_selectListPhotos extends BaseActivity implements OnClickListener{

    private Activity_selectListPhotos mActivity;
    private Context context;
    // Static, so every instance of this activity shares the list and it outlives the activity.
    private static ArrayList<Photo_item> list;
    private String photo_path;
    private String folder_name;
    private String[] country;
    private boolean isMoveImageSort;
    private DragGridView2 dragView;
    private Toolbar select_listphoto_toolbar;
    private SelectPicPopupWindow menuWindow;
    private TextView select_listphoto_name;
    private TextView select_listphoto_length;
    private EditText select_listphoto_edittext;
    private TextView select_listphoto_xian;
    private ImageView select_listphoto_delete_imageview;
    private ImageView select_listphoto_save_imageview;

    private RelativeLayout select_listphoto_select_relativelayout1;
    private RelativeLayout select_listphoto_select_relativelayout2;
    private RelativeLayout select_listphoto_select_relativelayout;
    private ImageView select_listphoto_cancel_imageview;
    private TextView select_listphoto_selectcount_textview;
    private TextView select_listphoto_allselect_textview;

    private LinearLayout select_listphoto_button_linearlayout; 
    private ImageView select_listphoto_button_selected_imageview;
    private ImageView select_listphoto_button_camera_imageview;
    private ImageView select_listphoto_button_gallery_imageview;
    private ImageView select_listphoto_button_share_imageview;
    private RelativeLayout select_listphoto_button_selected_relativelayout;
    private RelativeLayout select_listphoto_button_camera_relativelayout;
    private RelativeLayout select_listphoto_button_gallery_relativelayout;
    private RelativeLayout select_listphoto_button_share_relativelayout;
    
    private ImageView edit_photo_takephoto;
    private ImageView edit_photo_gallery;
    private RelativeLayout editphoto_camera_relativelayout;
    
    private LinearLayout select_listphoto_onlong_linearlayout;
    private ImageView select_listphoto_onlong_delete_imageview;
    private ImageView select_listphoto_onlong_moveto_imageview;
    private ImageView select_listphoto_onlong_copy_imageview;
    private ImageView select_listphoto_onlong_share_imageview;
    private RelativeLayout select_listphoto_onlong_delete_relativelayout;
    private RelativeLayout select_listphoto_onlong_moveto_relativelayout;
    private RelativeLayout select_listphoto_onlong_copy_relativelayout;
    private RelativeLayout select_listphoto_onlong_share_relativelayout;
    
    private RelativeLayout reolder_longpress_relativelayout;
    private ImageView reolder_longpress_imageview;
    private TextView reolder_longpress_textview;

    /* This is DragGridView Adapter */
    private Select_DragGridAdapter adapter = null;
    
    private SQLiteDatabase db;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    // The photos selected now. They are handed to MoveCopyActivity through mapp.
    private ArrayList<Photo_item> idlist;

    MyApplication mapp;
    /*folder path*/
    private String folder_root_path;


    // Binds the header, rename and selection bars. Which bars are bound depends on isPad, and the
    // saved preferences decide whether the rename editor opens.
    private void initviewandOnclisenter(){
        select_listphoto_select_relativelayout1=(RelativeLayout) findViewById(R.id.select_listphoto_select_relativelayout1);
        select_listphoto_name=(TextView) findViewById(R.id.select_listphoto_name);
        select_listphoto_length=(TextView) findViewById(R.id.select_listphoto_length);
        select_listphoto_name.setText(folder_name);
        
        select_listphoto_select_relativelayout2=(RelativeLayout) findViewById(R.id.select_listphoto_select_relativelayout2);
        select_listphoto_edittext=(EditText) findViewById(R.id.select_listphoto_edittext);
        select_listphoto_xian=(TextView) findViewById(R.id.select_listphoto_xian);
        select_listphoto_delete_imageview=(ImageView) findViewById(R.id.select_listphoto_delete_imageview);
        select_listphoto_save_imageview=(ImageView) findViewById(R.id.select_listphoto_save_imageview);
        
        select_listphoto_delete_imageview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        select_listphoto_edittext.setText("");
                        select_listphoto_delete_imageview.setVisibility(View.GONE);
                        select_listphoto_xian.setVisibility(View.GONE);
                    }
                });
        select_listphoto_edittext.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Whitespace-only text counts as empty, so the clear button and its
                        // divider stay hidden.
                        if(s.toString().trim().equals("")){
                            select_listphoto_delete_imageview.setVisibility(View.GONE);
                            select_listphoto_xian.setVisibility(View.GONE);
                        }else{
                            select_listphoto_delete_imageview.setVisibility(View.VISIBLE);
                            select_listphoto_xian.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        
                    }
                });
        select_listphoto_save_imageview.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        Util.hideKeyboard(select_listphoto_edittext);
                        // photo_path is the current folder, and it is renamed as a whole.
                        File file = new File(photo_path);
                        String new_rename="";
                        // Saving the unchanged name only closes the editor. Nothing is renamed or
                        // written.
                        if(select_listphoto_edittext.getText().toString().trim().equals(file.getName())){
                            hideEdittext();
                        }else{
                            // A blank or whitespace-only name is rejected and the editor stays
                            // open.
                            if(select_listphoto_edittext.getText().toString().trim().equals("")){
                                showToast(getResources().getString(R.string.filemamecouldbeempty));
                            }else{
                                boolean oring=false;
                                String filename = select_listphoto_edittext.getText().toString().trim();
                                String showname = select_listphoto_edittext.getText().toString().trim();
                                // When checkFilename reports a clash, nothing is renamed and the
                                // editor stays open.
                                if(checkFilename(filename)){
                                    showToast(getResources().getString(R.string.filealreadyexists));
                                }else {
                                    // When checkName returns false, the folder gets the generated
                                    // name below and the typed name is stored against it in
                                    // NameMaps. Otherwise the typed name is used as the folder
                                    // name itself.
                                    oring=checkName(filename);
                                    if(oring==false){
                                        Timestamp dateTime=new Timestamp(System.currentTimeMillis());
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                        String FileName=simpleDateFormat.format(dateTime);
                                        // Each of * / \ " ? | < > becomes "-", then "-" and a
                                        // 14-digit yyyyMMddHHmmss stamp are appended. For example,
                                        // "Tax/2?" becomes "Tax-2--" followed by the 14 digits.
                                        String rename=showname.replaceAll("([*/\\\\\"?|<>])", "-")+"-"+FileName;
                                        saveNameToDb(rename, filename);
                                        new_rename=rename;
                                    }else{
                                        new_rename=filename;
                                    }
                                    
                                    // folder_root_path is joined by plain concatenation, so it
                                    // must already end with a separator.
                                    File file_newname = new File(folder_root_path+new_rename);
                                    // The preferences and photo_path below move to the new path
                                    // even when the old folder does not exist.
                                    if(file.exists()){
                                        file.renameTo(file_newname);
                                    }
                                    // Other screens read the current folder from these keys, so
                                    // they are committed before the list is rebuilt.
                                    editor.putString("folder_path", file_newname.getPath());
                                    editor.putString("folder_name", new_rename);
                                    editor.commit();
                                    photo_path = file_newname.getPath();
                                    // Cached thumbnails are keyed by "main" plus the file path, so
                                    // each entry is taken out under its old key and stored again
                                    // under a key built from the new folder name. Items with a
                                    // null path are skipped.
                                    for(Photo_item item:list){
                                        if(item.getPath()!=null){
                                            String  all_path=item.getPath();
                                            BitmapDrawable bitmapDrawable = mapp.getBitmapFromMemCache("main"+all_path);
                                            mapp.getmMemoryCache().remove("main"+all_path);
                                            // Finds the second-to-last slash, so the substring
                                            // keeps the last two path segments:
                                            // "/root/Doc/img1.jpg" gives "Doc/img1.jpg", and the
                                            // new cache key becomes "main" + folder_root_path +
                                            // new_rename + "/Doc/img1.jpg".
                                            int intDex = all_path.lastIndexOf("/",all_path.lastIndexOf("/")-1);
                                            mapp.addBitmapToMemoryCache("main"+folder_root_path+new_rename+"/"+all_path.substring(intDex+1, all_path.length()), bitmapDrawable);
                                        }
                                    }
                                    relist();
                                    // The header shows the raw typed text, not the trimmed or
                                    // generated folder name.
                                    select_listphoto_name.setText(select_listphoto_edittext.getText().toString());
                                    hideEdittext();
                                }
                            }
                        }
                    }
                });
        
        select_listphoto_select_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_select_relativelayout);
        select_listphoto_cancel_imageview = (ImageView) findViewById(R.id.select_listphoto_cancel_imageview);
        select_listphoto_selectcount_textview = (TextView) findViewById(R.id.select_listphoto_selectcount_textview);
        select_listphoto_allselect_textview = (TextView) findViewById(R.id.select_listphoto_allselect_textview);
        
        select_listphoto_cancel_imageview.setOnClickListener(this);
        select_listphoto_allselect_textview.setOnClickListener(this);
        
        // Phones bind the bottom bar and long-press bar, while pads bind only the camera and
        // gallery buttons. The fields of the other layout stay null, so code that uses them must
        // check isPad the same way.
        if(!mapp.isPad()){
            select_listphoto_onlong_linearlayout = (LinearLayout) findViewById(R.id.select_listphoto_onlong_linearlayout);
            select_listphoto_onlong_delete_imageview = (ImageView) findViewById(R.id.select_listphoto_onlong_delete_imageview);
            select_listphoto_onlong_moveto_imageview = (ImageView) findViewById(R.id.select_listphoto_onlong_moveto_imageview);
            select_listphoto_onlong_copy_imageview = (ImageView) findViewById(R.id.select_listphoto_onlong_copy_imageview);
            select_listphoto_onlong_share_imageview = (ImageView) findViewById(R.id.select_listphoto_onlong_share_imageview);

            select_listphoto_onlong_delete_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_onlong_delete_relativelayout);
            select_listphoto_onlong_moveto_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_onlong_moveto_relativelayout);
            select_listphoto_onlong_copy_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_onlong_copy_relativelayout);
            select_listphoto_onlong_share_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_onlong_share_relativelayout);

            select_listphoto_button_linearlayout = (LinearLayout) findViewById(R.id.select_listphoto_button_linearlayout);
            select_listphoto_button_selected_imageview = (ImageView) findViewById(R.id.select_listphoto_button_selected_imageview);
            select_listphoto_button_camera_imageview = (ImageView) findViewById(R.id.select_listphoto_button_camera_imageview);
            select_listphoto_button_gallery_imageview = (ImageView) findViewById(R.id.select_listphoto_button_gallery_imageview);
            select_listphoto_button_share_imageview = (ImageView) findViewById(R.id.select_listphoto_button_share_imageview);
            
            select_listphoto_button_selected_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_button_selected_relativelayout);
            select_listphoto_button_camera_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_button_camera_relativelayout);
            select_listphoto_button_gallery_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_button_gallery_relativelayout);
            select_listphoto_button_share_relativelayout = (RelativeLayout) findViewById(R.id.select_listphoto_button_share_relativelayout);

            select_listphoto_onlong_delete_relativelayout.setOnClickListener(mActivity);
            select_listphoto_onlong_moveto_relativelayout.setOnClickListener(mActivity);
            select_listphoto_onlong_copy_relativelayout.setOnClickListener(mActivity);
            select_listphoto_onlong_share_relativelayout.setOnClickListener(mActivity);

            select_listphoto_button_selected_relativelayout.setOnClickListener(mActivity);
            select_listphoto_button_camera_relativelayout.setOnClickListener(mActivity);
            select_listphoto_button_gallery_relativelayout.setOnClickListener(mActivity);
            select_listphoto_button_share_relativelayout.setOnClickListener(mActivity);
        }else {
            editphoto_camera_relativelayout= (RelativeLayout) findViewById(R.id.editphoto_camera_relativelayout);
            edit_photo_takephoto = (ImageView) findViewById(R.id.edit_photo_takephoto);
            edit_photo_gallery = (ImageView) findViewById(R.id.edit_photo_gallery);
            edit_photo_takephoto.setOnClickListener(mActivity);
            edit_photo_gallery.setOnClickListener(mActivity);
        }  
        // The rename editor opens on entry only when show_rename_edittext is set and "where" is
        // false. takePicture sets "where" to true before it leaves for the camera or gallery.
        if(preferences.getBoolean("where", false) == false && preferences.getBoolean("show_rename_edittext", false)){
            select_listphoto_select_relativelayout2.setVisibility(View.VISIBLE);
            select_listphoto_select_relativelayout.setVisibility(View.GONE);
            select_listphoto_select_relativelayout1.setVisibility(View.GONE);
            select_listphoto_edittext.setVisibility(View.VISIBLE);
            // Select-all-on-focus takes effect when the field gains focus. Until then the cursor
            // sits at the end of the name.
            select_listphoto_edittext.setSelectAllOnFocus(true);
            select_listphoto_edittext.setText(folder_name);
            select_listphoto_edittext.setSelection(folder_name.length());
            // The keyboard is requested 200 ms later on a Timer thread. toggleSoftInput flips the
            // keyboard state, so it hides a keyboard that is already showing.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMan.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);

        }else{
            select_listphoto_select_relativelayout2.setVisibility(View.GONE);
            select_listphoto_select_relativelayout.setVisibility(View.GONE);
            select_listphoto_select_relativelayout1.setVisibility(View.VISIBLE);
        }

        reolder_longpress_relativelayout = (RelativeLayout) findViewById(R.id.reolder_longpress_relativelayout);
        // Any touch dismisses the tip and stores that it should not be shown again. Returning
        // false lets the touch pass on.
        reolder_longpress_relativelayout.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.i("TAG", "===========8888");
                        hideReolder_longpressLayout();
                        return false;
                    }
            });
        reolder_longpress_imageview = (ImageView) findViewById(R.id.reolder_longpress_imageview);
        reolder_longpress_textview = (TextView) findViewById(R.id.reolder_longpress_textview);
    }
    // Turns off the long-press tip for good, gives long press and dragging back to the grid, and
    // shows the toolbar again.
    private void hideReolder_longpressLayout() {
        editor.putBoolean("is_show_onlongclick_tips", false);
        editor.commit();
        dragView.setEnableonLong(true);
        dragView.setEnabled(true);
        select_listphoto_toolbar.setVisibility(android.view.View.VISIBLE);
        reolder_longpress_relativelayout.setVisibility(android.view.View.GONE);
    }
    // Closes the rename editor and restores the title bar and toolbar items. On a pad the pad
    // share, delete and select items are shown and the phone delete item is hidden.
    private void hideEdittext() {
        select_listphoto_edittext.setText("");
        select_listphoto_delete_imageview.setVisibility(View.GONE);
        select_listphoto_xian.setVisibility(View.GONE);
        select_listphoto_edittext.setVisibility(android.view.View.GONE);
        select_listphoto_save_imageview.setVisibility(android.view.View.GONE);
        select_listphoto_select_relativelayout2.setVisibility(android.view.View.GONE);
        select_listphoto_select_relativelayout.setVisibility(android.view.View.GONE);
        select_listphoto_select_relativelayout1.setVisibility(android.view.View.VISIBLE);
        
        select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_rename).setVisible(true);
        if(mapp.isPad()){
            select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_share_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_selected_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(false);
        }else {
            select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(true);
        }
        
        select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_reoder).setVisible(true);

        Util.hideKeyboard(select_listphoto_edittext);
    }
    
    // Maps a generated folder name to the name the user typed. Each call inserts a new row.
    // Nothing here replaces an earlier row for the same realname.
    public void saveNameToDb(String realname,String showname){

        ContentValues values = new ContentValues();
        values.put("realname", realname);
        values.put("showname", showname);
        db.insert("NameMaps", "id", values);
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        switch (ID) {
        case R.id.edit_photo_takephoto:
            takePicture(true);
            break;
        case R.id.edit_photo_gallery:
            takePicture(false);
            break;
         case R.id.select_listphoto_cancel_imageview:
            unselected();
            break;
         case R.id.select_listphoto_allselect_textview:
            // The label text is the select-all state: it is compared with the localized strings,
            // so the label must always hold one of them. If it holds neither, only changeView
            // runs.
            if (select_listphoto_allselect_textview.getText().toString().equals(context.getResources().getString(R.string.selectall))) {
                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.deselectall));
                // idlist is cleared before refilling so select-all never adds duplicates. Native
                // ad items are neither selected nor added.
                idlist.clear();
                for (int i = 0; i < list.size(); i++) {
                    if(!list.get(i).getIsNativeAds()){
                        list.get(i).setSelected(true);
                        Photo_item who = list.get(i);
                        idlist.add(who);
                    }
                }
                adapter.isse = true;
                adapter.notifyDataSetChanged();
                selected();
            } else if (select_listphoto_allselect_textview.getText().toString().equals(context.getResources().getString(R.string.deselectall))) {
                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
                // Deselect-all walks every item, ads included, and removes each one from idlist.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(false);
                    removeid(list.get(i));
                }
                selected();
                adapter.notifyDataSetChanged();

            }
            changeView();
            break;
            case R.id.select_listphoto_onlong_delete_relativelayout:
                deleteDocment();
                break;
            case R.id.select_listphoto_onlong_moveto_relativelayout:{
                Intent intent;
                // Move and copy both open MoveCopyActivity with request code 999 and pass the
                // selection through mapp. The page index is set to 0 for move and 1 for copy.
                mapp.setIdlist(idlist);
                mapp.setPage_index(0);
                intent = new Intent(context, MoveCopyActivity.class);
                editor.putString("folder_path", preferences.getString("folder_path", ""));
                editor.putString("folder_name", preferences.getString("folder_name", ""));
                editor.commit();
                startActivityForResult(intent, 999);
                break;
            }
            case R.id.select_listphoto_onlong_copy_relativelayout:{
                Intent intent;
                mapp.setIdlist(idlist);
                mapp.setPage_index(1);
                intent = new Intent(context, MoveCopyActivity.class);
                editor.putString("folder_path", preferences.getString("folder_path", ""));
                editor.putString("folder_name", preferences.getString("folder_name", ""));
                editor.commit();
                startActivityForResult(intent, 999);
                break;
            }
            case R.id.select_listphoto_onlong_share_relativelayout:

                // A pending drag reorder is saved before sharing. The flag is cleared first so the
                // order is saved only once.
                if (isMoveImageSort) {
                    isMoveImageSort = false;
                    saveMoveImageSort();
                }
                shareMethod(v);

                break;
            case R.id.select_listphoto_button_selected_relativelayout:
                selectedMnoth();
                break;
            case R.id.select_listphoto_button_camera_relativelayout:
                takePicture(true);
                break;
            case R.id.select_listphoto_button_gallery_relativelayout:
                takePicture(false);
                break;
            case R.id.select_listphoto_button_share_relativelayout:
                if (isMoveImageSort) {
                    isMoveImageSort = false;
                    saveMoveImageSort();
                }
                shareMethod(v);
                break;
        default:
            break;
        }
    }
    private void shareMethod(View v) {
        // The flag is set when the default locale's country is US or CA. It is never set back to
        // false here.
        country = new String[]{"US", "CA"};
        for (int i = 0; i < country.length; i++) {
            if (Locale.getDefault().getCountry().equals(country[i])) {
                mapp.setIsContainCountry(true);
            }
        }
        // Pads share through a dialog. Phones use a popup as wide as the screen, anchored to the
        // bottom.
        if (mapp.isPad()) {
//                pad  share
            sharepadAlterdialog();
        } else {
            //手机share
            DisplayMetrics metrics = new DisplayMetrics ();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
                menuWindow = new SelectPicPopupWindow(mActivity, width);
                //显示窗口
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                }
    }
    // Saves any pending reorder, then points the save path at the current folder. Setting "where"
    // to true keeps the rename editor closed when this screen is entered again.
    public void takePicture(boolean fromcamra) {
        if (isMoveImageSort) {
            isMoveImageSort = false;
            saveMoveImageSort();
        }
        
        mapp.setIs_editActivity_or_selectAcitiivty(false);
        Intent intent;
        if(fromcamra){
            mapp.setSavePath(preferences.getString("folder_path", ""));
            editor.putBoolean("where", true);
            editor.commit();
            if(mapp.isPad()){
                intent = new Intent(context, Activity_PadCamera.class);
            }else {
                intent = new Intent(context, Activity_CameraPreview.class);
            }
        }else{
            mapp.setSavePath(preferences.getString("folder_path", ""));
            // Only the gallery path marks the photo source and clears earlier gallery picks.
            mapp.setPhotofrom(false);
            editor.putBoolean("where", true);
            editor.commit();
            mapp.clearCheckeditems();
            intent = new Intent(context, LocalAlbum.class);
        }
        startActivity(intent);
    }


    // The view's layout params must be MarginLayoutParams, or the cast throws. The other three
    // margins are kept, and the value is in pixels.
    public static void setTopMargin(View view, int topMargin){  
        MarginLayoutParams mlp = (MarginLayoutParams)view.getLayoutParams();  
        mlp.setMargins(mlp.leftMargin, topMargin, mlp.rightMargin, mlp.bottomMargin);  
        view.setLayoutParams(mlp);
    } 
    

    }
