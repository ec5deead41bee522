package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import com.obrevio.drawViews.DragGridView2;
import com.obrevio.drawViews.Select_DragGridAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {
    
    /**
     * Static, so one list is shared by every instance of this activity.
     */
    private static ArrayList<Photo_item> list;
    private ArrayList<Photo_item> idlist;
    private Context context;
    private boolean isSelect;
    private boolean islongclick;

    private String photo_path;
    private boolean isMoveImageSort;

    private TextView select_listphoto_selectcount_textview;
    private TextView select_listphoto_allselect_textview;
    private RelativeLayout select_listphoto_select_relativelayout;
    private RelativeLayout select_listphoto_select_relativelayout1;
    private RelativeLayout select_listphoto_select_relativelayout2;
    private Toolbar select_listphoto_toolbar;
    private ImageView select_listphoto_onlong_delete_imageview;
    private ImageView select_listphoto_onlong_moveto_imageview;
    private ImageView select_listphoto_onlong_copy_imageview;
    private ImageView select_listphoto_onlong_share_imageview;
    private RelativeLayout select_listphoto_onlong_delete_relativelayout;
    private RelativeLayout select_listphoto_onlong_moveto_relativelayout;
    private RelativeLayout select_listphoto_onlong_copy_relativelayout;
    private RelativeLayout select_listphoto_onlong_share_relativelayout;
    private LinearLayout select_listphoto_onlong_linearlayout;
    private RelativeLayout editphoto_camera_relativelayout;
    private TextView reolder_longpress_textview;
    private ImageView reolder_longpress_imageview;
    private LinearLayout select_listphoto_button_linearlayout;

    MyApplication mapp;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    private DragGridView2 dragView;
    private Select_DragGridAdapter adapter = null;
    /**
     * Builds the photo grid and the position of the long-press reorder hint, then wires up drag,
     * click and long-click handling.
     */
    private void listByGrid() {
        dragView = (DragGridView2) findViewById(R.id_2.select_listphoto_grid);
        dragView.setSelector(new ColorDrawable(0));
        if (mapp.isPad()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Column width is the display width minus side padding, divided by the column
                // count. For a 1080px phone at density 3 this is (1080 - 96) / 3 = 328px.
                dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(80)) / 3);
                dragView.setNumColumns(3);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(120)) / 5);
                dragView.setNumColumns(5);
            }
        } else {
            dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(32)) / 3);
            dragView.setNumColumns(3);
        }
        adapter = new Select_DragGridAdapter(context, list);
        // The adapter is recreated on every rebuild, so selection mode has to be carried over to
        // the new one.
        if (islongclick) {
            adapter.isse = true;
        }
        dragView.setAdapter(adapter);

        //sort
        RelativeLayout.LayoutParams lp1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are read, so the hint image can be centred on the first
        // cell.
        BitmapFactory.decodeResource(getResources(), R.drawable.reolder_sort_longlist, options);
        int height = options.outHeight;
        int widht = options.outWidth;
        if (mapp.isPad()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The hint is centred on the first cell. For x this is half a column plus the left
                // margin minus half the image width. For y it is half the cell height (1.35 times
                // the width) plus 56dp minus half the image height.
                lp1.setMargins((mapp.getDisplaywidth() - dip2px(80)) / 3 / 2 + dip2px(20) - widht / 2, (int) ((mapp.getDisplaywidth() - dip2px(80)) / 3 * 1.35) / 2 + dip2px(56) - height / 2, 0, 0);
                reolder_longpress_imageview.setLayoutParams(lp1);
                // Places the text below the first row: twice 56dp plus one cell height.
                setTopMargin(reolder_longpress_textview, dip2px(56) * 2 + (int) ((mapp.getDisplaywidth() - dip2px(80)) / 3 * 1.35));
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp1.setMargins((mapp.getDisplaywidth() - dip2px(120)) / 5 / 2 + dip2px(20) - widht / 2, (int) ((mapp.getDisplaywidth() - dip2px(120)) / 5 * 1.35) / 2 + dip2px(56) - height / 2, 0, 0);
                reolder_longpress_imageview.setLayoutParams(lp1);
                setTopMargin(reolder_longpress_textview, dip2px(56) * 2 + (int) ((mapp.getDisplaywidth() - dip2px(120)) / 5 * 1.35));
            }
        } else {
            lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins((mapp.getDisplaywidth() - dip2px(32)) / 3 / 2 + dip2px(8) - widht / 2, (int) ((mapp.getDisplaywidth() - dip2px(32)) / 3 * 1.35) / 2 + dip2px(56) - height / 2, 0, 0);
            reolder_longpress_imageview.setLayoutParams(lp1);
            setTopMargin(reolder_longpress_textview, dip2px(56) * 2 + (int) ((mapp.getDisplaywidth() - dip2px(32)) / 3 * 1.35));
        }

        // Dragging reorders only the in-memory list. The files are renamed later, when a photo is
        // opened.
        dragView.setOnChangeListener(new DragGridView2.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Out-of-range indices are ignored, so a drag released outside the grid changes
                // nothing.
                if (from < 0 || from >= list.size() || to < 0 || to >= list.size()) {
                    return;
                }
                Photo_item temp = list.get(from);
                // Adjacent swaps move the dragged item to "to" and shift everything between by
                // one. With [A,B,C,D,E], from=1 and to=4 this gives [A,C,D,E,B].
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                list.set(to, temp);
                adapter.notifyDataSetChanged();
                // Marks the order as changed, so saveMoveImageSort runs before the editor opens.
                isMoveImageSort = true;
                mapp.setUpdate(true);
            }
        });
        dragView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Photo_item p = list.get(position);
                File file = new File(p.getPath());

                // A tap on a photo whose file no longer exists does nothing.
                if (file.exists()) {
                    // In selection mode a tap toggles selection and keeps idlist in step with the
                    // items' selected flags.
                    if (islongclick) {
                        if (list.get(position).isSelected()) {
                            list.get(position).setSelected(false);
                            removeid(list.get(position));
                            selected();
                            adapter.notifyDataSetChanged();
                            if (idlist.size() != list.size()) {
                                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
                            }
                        } else {
                            list.get(position).setSelected(true);
                            adapter.isse = true;
                            adapter.notifyDataSetChanged();
                            Photo_item p1 = list.get(position);
                            idlist.add(p1);
                            selected();
                            if (idlist.size() == list.size()) {
                                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.deselectall));
                            }
                        }
                        changeView();
                    } else {
					    // A pending reorder is written to disk first, so the index passed to the
					    // editor matches the file order.
					    if (isMoveImageSort) {
						    isMoveImageSort = false;
						    saveMoveImageSort();
					    }

                        Intent i = new Intent(context, Activity_EditPhoto.class);
                        // Writes the current folder keys back in the same commit as the index. Any
                        // key that is missing is stored as "".
                        editor.putString("folder_path", preferences.getString("folder_path", ""));
                        editor.putString("folder_name", preferences.getString("folder_name", ""));
                        editor.putString("folder_root_path", preferences.getString("folder_root_path", ""));

						// map the grid position to the photo index by skipping native ad items
                        ArrayList<Integer> adPos = new ArrayList<>();
                        adPos.clear();
                        // Collects the list indices of native ad items.
                        for (int s = 0; s < list.size(); s++) {
                            Photo_item photo_item = list.get(s);
                            if (photo_item.getIsNativeAds()) {
                                adPos.add(s);
                            }
                        }
                        // Ad items only count when ads are shown. The grid position is reduced by
                        // the number of ad items before it, giving an index among photos only.
                        if (!mapp.getIsBuyGoogleAds() && adPos.size() > 0) {
                            if (adPos.size() == 1) {
                                // With a single ad item, every position from 5 onward is shifted
                                // down by one.
                                if (position >= 5) {
                                    position = position - 1;
                                }
                            } else {
                                // Positions before the first ad are unchanged. Between ads m and
                                // m+1 the position drops by m+1. With ads at 5 and 11, position 8
                                // becomes 7.
                                if (position >= adPos.get(0)) {
                                    if (position < adPos.get(adPos.size() - 1)) {
                                        for (int m = 0; m < adPos.size(); m++) {
                                            if (m + 1 < adPos.size()) {
                                                if (adPos.get(m + 1) > position) {
                                                    if (position > adPos.get(m)) {
                                                        position = position - (m + 1);
                                                    }
                                                }
                                            }

                                        }
                                    } else {
                                        // At or after the last ad, every ad is subtracted. With
                                        // ads at 5 and 11, position 13 becomes 11.
                                        position = position - (adPos.size() - 1 + 1);
                                    }
                                }
                            }

                        }

                        editor.putInt("folder_id_select", position);
                        editor.commit();

                        mapp.setAdd(false);
                        startActivity(i);
                    }
                }
            }
        });
        // The first long-press on an existing photo enters selection mode and toggles that photo.
        // Later long-presses only clean up missing files.
        dragView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Photo_item p = list.get(position);
                File file = new File(p.getPath());
                
                if (file.exists()) {
                    if (!islongclick) {
                        islongclick = true;
                        if (list.get(position).isSelected()) {
                            list.get(position).setSelected(false);
                            removeid(list.get(position));
                            selected();
                            adapter.notifyDataSetChanged();
                        } else {
                            list.get(position).setSelected(true);
                            adapter.isse = true;
                            adapter.notifyDataSetChanged();
                            Photo_item p1 = list.get(position);
                            idlist.add(p1);
                            selected();
                        }
                        changeView();
                    }
                } else {
                    // The file is gone, so its item is removed from the grid.
                    Toast.makeText(context, getResources().getString(R.string.filealreadydeleted), Toast.LENGTH_SHORT).show();
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }
                
                // Returns true to consume the event, so the same touch does not also fire
                // onItemClick.
                return true;
            }
        });
    }

    /**
     * Greys out and disables the batch actions while nothing is selected, and enables them
     * otherwise. Pads use toolbar icons; phones use the bottom bar.
     */
    private void changeView() {
        if (idlist.size() <= 0) {
            if (mapp.isPad()) {
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_share_pad).setIcon(R.drawable.ic_action_share1_hui);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete_pad).setIcon(R.drawable.delete_hui);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_moveto_pad).setIcon(R.drawable.moveto_hui1);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_copyto_pad).setIcon(R.drawable.copyto_hui);
            } else {
                select_listphoto_onlong_delete_relativelayout.setClickable(false);
                select_listphoto_onlong_moveto_relativelayout.setClickable(false);
                select_listphoto_onlong_copy_relativelayout.setClickable(false);
                select_listphoto_onlong_share_relativelayout.setClickable(false);
                select_listphoto_onlong_delete_imageview.setEnabled(false);
                select_listphoto_onlong_delete_imageview.setImageResource(R.drawable.delete_hui);
                select_listphoto_onlong_moveto_imageview.setEnabled(false);
                select_listphoto_onlong_moveto_imageview.setImageResource(R.drawable.moveto_hui1);
                select_listphoto_onlong_copy_imageview.setEnabled(false);
                select_listphoto_onlong_copy_imageview.setImageResource(R.drawable.copyto_hui);
                select_listphoto_onlong_share_imageview.setEnabled(false);
                select_listphoto_onlong_share_imageview.setImageResource(R.drawable.ic_action_share1_hui);
            }
        } else {
            if (mapp.isPad()) {
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_share_pad).setIcon(R.drawable.ic_action_share1);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete_pad).setIcon(R.drawable.delete);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_moveto_pad).setIcon(R.drawable.moveto);
                select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_copyto_pad).setIcon(R.drawable.copyto);
            } else {
                select_listphoto_onlong_delete_relativelayout.setClickable(true);
                select_listphoto_onlong_moveto_relativelayout.setClickable(true);
                select_listphoto_onlong_copy_relativelayout.setClickable(true);
                select_listphoto_onlong_share_relativelayout.setClickable(true);
                select_listphoto_onlong_delete_imageview.setEnabled(true);
                select_listphoto_onlong_delete_imageview.setImageResource(R.drawable.delete);
                select_listphoto_onlong_moveto_imageview.setEnabled(true);
                select_listphoto_onlong_moveto_imageview.setImageResource(R.drawable.moveto);
                select_listphoto_onlong_copy_imageview.setEnabled(true);
                select_listphoto_onlong_copy_imageview.setImageResource(R.drawable.copyto);
                select_listphoto_onlong_share_imageview.setEnabled(true);
                select_listphoto_onlong_share_imageview.setImageResource(R.drawable.ic_action_share);

            }
        }
    }

    /* sort */
    private void saveMoveImageSort() {

        // Rewrites the folder's files so their names follow the current grid order. It runs in two
        // passes: first every photo and its ".original_" companion is renamed to a ".temp" name,
        // then each is given its final indexed name. This keeps a new name from landing on a file
        // that has not been moved yet.
        for (int i = 0; i < list.size(); i++) {
            File f = new File(list.get(i).getPath());
            // The companion file is looked up in the folder_path directory as ".original_" plus
            // the photo's file name, so each photo's companion is renamed alongside it.
            File form_file_source = new File(preferences.getString("folder_path", "") + "/.original_" + list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1, list.get(i).getPath().length()));

            if (form_file_source.exists()) {
                File to_file_temp = new File(preferences.getString("folder_path", "") + "/.original_" + list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1, list.get(i).getPath().length()) + ".temp");
                form_file_source.renameTo(to_file_temp);
            }

            // The cached thumbnail is keyed by path, and that path will hold a different image
            // after renaming, so the entry is dropped.
            mapp.getmMemoryCache().remove("select" + list.get(i).getPath());
            f.renameTo(new File((list.get(i).getPath() + ".temp")));
        }

        // The ".temp" names are in the same order as the list, so the position i becomes the new
        // sequence number.
        for (int i = 0; i < list.size(); i++) {
            File f = new File(list.get(i).getPath() + ".temp");
            String newindex;
            // Pads the index to three digits: 7 becomes "007", 42 becomes "042" and 123 stays
            // "123". From 1000 upward the index has four digits.
            if (i < 10) {
                newindex = "00" + i;
            } else if (i < 100) {
                newindex = "0" + i;
            } else {
                newindex = i + "";
            }

            File to_file_temp = new File(preferences.getString("folder_path", "") + "/.original_" + list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1, list.get(i).getPath().length()) + ".temp");
            if (to_file_temp.exists()) {
                // Keeps the first 15 characters of the old name and swaps the rest for the new
                // index. For "<15 chars>003.jpg.temp" at i=0 this gives "<15 chars>000.jpg". Names
                // shorter than 15 characters make substring throw.
                String newnamecrop = f.getName().substring(0, 15) + newindex + ".jpg";
                File to_file_crop_source = new File(preferences.getString("folder_path", "") + "/.original_" + newnamecrop);
                to_file_temp.renameTo(to_file_crop_source);
            }

            String newname = f.getName().substring(0, 15) + newindex + ".jpg";
            // Photos are moved into photo_path, while companions stay under folder_path.
            f.renameTo(new File(photo_path + "/" + newname));
        }

        // The list is reloaded from the renamed files and the grid is rebuilt from it.
        initListData();
        listByGrid();
    }

    /**
     * Switches the screen into selection mode and refreshes the count and the select-all label.
     */
    public void selected() {
        isSelect = true;
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_rename).setVisible(false);
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete).setVisible(false);
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_reoder).setVisible(false);
        select_listphoto_select_relativelayout1.setVisibility(View.GONE);
        select_listphoto_select_relativelayout.setVisibility(View.VISIBLE);
        select_listphoto_select_relativelayout2.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        select_listphoto_selectcount_textview.setText("" + idlist.size());
        if (mapp.getIsBuyGoogleAds()) {
            if (idlist.size() == list.size()) {
                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.deselectall));
            } else {
                select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
            }
        } else {
            // When ads are shown, ad items cannot be selected, so "all selected" means every
            // non-ad item. For example, 12 items including 2 ads count as all selected at 10.
            int count = 0;
            boolean hasAd = false;
            for (Photo_item photo_item : list) {
                if (photo_item.getIsNativeAds()) {
                    count++;
                    hasAd =true;
                }
            }
            if (hasAd) {
                if (idlist.size() == list.size() - count) {
                    select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.deselectall));
                } else {
                    select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
                }
            } else {
                if (idlist.size() == list.size()) {
                    select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.deselectall));
                } else {
                    select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
                }
            }
        }

        if (!mapp.isPad()) {
            select_listphoto_onlong_linearlayout.setVisibility(View.VISIBLE);
            select_listphoto_button_linearlayout.setVisibility(View.GONE);
        } else {
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_selected_pad).setVisible(false);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_share_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_moveto_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_copyto_pad).setVisible(true);
            editphoto_camera_relativelayout.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves selection mode: every item is cleared, idlist is emptied and the normal toolbar and
     * buttons are restored.
     */
    public void unselected() {
        adapter.isse = false;
        isSelect = false;
        islongclick = false;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setSelected(false);
            adapter.notifyDataSetChanged();
        }
        idlist.clear();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_rename).setVisible(true);
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete).setVisible(true);
        select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_reoder).setVisible(true);
        select_listphoto_select_relativelayout1.setVisibility(View.VISIBLE);
        select_listphoto_select_relativelayout.setVisibility(View.GONE);
        select_listphoto_select_relativelayout2.setVisibility(View.GONE);
        select_listphoto_allselect_textview.setText(context.getResources().getString(R.string.selectall));
        if (!mapp.isPad()) {
            select_listphoto_onlong_linearlayout.setVisibility(View.GONE);
            select_listphoto_button_linearlayout.setVisibility(View.VISIBLE);
        } else {
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_share_pad).setIcon(R.drawable.ic_action_share1);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_share_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_selected_pad).setVisible(true);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_delete_pad).setVisible(false);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_moveto_pad).setVisible(false);
            select_listphoto_toolbar.getMenu().findItem(R.id_2.action_selectphoto_list_copyto_pad).setVisible(false);
            editphoto_camera_relativelayout.setVisibility(View.VISIBLE);
        }
    }

}
