/*
 * Shows the image files of one directory in a grid and lets the user select, delete or open them
 * in a popup. The directory comes from the intent extra "path", or from Comments.BasePath plus
 * Comments.CameraPath when that extra is empty. onCreate binds the views and starts a worker
 * thread. That thread lists the files, preloads their bitmaps into the shared BitmapCache and
 * builds the adapter, then hands the grid setup to the handler on the main thread. A grid cell
 * counts as selected when its background is non-null. Every deletion goes through the DELETE_PIC
 * message, which updates the name array, the adapter and the cache together.
 */
package com.valrelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.IconInfo;
import com.valrelio.util.BitmapCache;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.ImageFilter;
import com.valrelio.view.NormalToast;
import com.valrelio.view.PicSeeGridAdapter;
import com.valrelio.view.getPic;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.File;

/**
 * @tag 查看图片
 */
public class
        PicSeeView extends Activity {

    /**
     * More than 18 files adds NUM_COU_ADD columns and makes setBit load with kind 1 instead of 2.
     */
    public static final int MAX_CHANGE = 18;
    private BitmapCache bitmapcache;
    private Context mContext;
    private GridView pic_gridview;
    private LinearLayout pic_all_ll;
    private String dirpath = null;// 图片路径
    private String kind = null;// 当前manu是哪种状态
    private String[] file_names = null;// 这个路径下所有图片名称

    private ImageView pic_back_iv;
    private ImageView pic_empty_iv;// 全空按钮
    private TextView pic_location_tv;// 路径
    private CheckBox pic_allse_cb;// 全选
    private ProgressDialog pd;

    /**
     * Message codes for handler; the worker thread and the click listeners post them so that view
     * changes run on the main thread.
     */
    private final int CANCLE_PD = 1;
    private final int START_LOAD = 2;
    private final int GIRD_VIEW = 3;
    private final int NOTIFY_CHANGE = 4;
    private final int DELETE_PIC = 5;
    private final int CHECK_NUM = 6;

    private final int MAX_WARN = 30;// 当视频图片超过30张时，提示

    /**
     * Column counts: a portrait screen with 20 files gets 3 + 2 = 5 columns, and a landscape
     * screen with 10 files gets 5.
     */
    private final int LAND_NUM_COU = 5;// 横竖屏幕的块数
    private final int PORT_NUM_COU = 3;
    private final int NUM_COU_ADD = 2;

    private int num_cou;
    private PicSeeGridAdapter adapter;

    private TextView room_top_tv;

    private LinearLayout room_top_ll_bg;
    private IconInfo iconinfo;

    /**
     * Created during activity construction, so it is bound to the main thread's looper and its
     * cases may touch views.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CANCLE_PD:
                    if (pd != null && pd.isShowing() == true) {
                        pd.cancel();
                    }
                    break;
                case GIRD_VIEW:
                    pic_gridview.setNumColumns(num_cou);
                    pic_gridview.setAdapter(adapter);
                    // stopProgressDialog is synchronized because the worker thread also calls it;
                    // whichever call runs second finds pd null and does nothing.
                    stopProgressDialog();
                    break;
                case NOTIFY_CHANGE:
                    adapter.notifyDataSetChanged();
                    break;
                case DELETE_PIC:
                    // The name identifies the entry three times: it is removed from the array, the
                    // adapter gets the shorter array, and the cached bitmap is evicted under the
                    // same ".jpg"-derived id that setBit used to load it.
                    String name = (String) msg.obj;
                    file_names = deleteArray(file_names, name);
                    adapter.setArray(file_names);
                    BitmapCache.getInstance().deleteByID(Util.init().getNameByFlag(name, ".jpg"));
                    adapter.notifyDataSetChanged();
                    break;

                case CHECK_NUM:
                    // Nothing happens when loading produced no array, for example when the path
                    // was not a directory.
                    if(file_names != null && file_names.length>MAX_WARN){
                       NormalToast.init().setNormalT("你所保存的视频图片超过30张，建议删除无用图片", 0);
                    }
                    break;
            }
        }

        ;
    };
    private PopupWindow popupWindow;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile Looper loader_looper;

    @Override
    protected void onDestroy() {
        // It is still null if the worker has not reached Looper.prepare; quitting ends Looper.loop
        // so the worker thread can exit.
        if (loader_looper != null) {
            loader_looper.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无边框模式
        setContentView(R.layout.con_picopen);
        mContext = getApplicationContext();
        Comments.defaultContext = mContext;
        iconinfo = IconInfo.init();
        Bundle path_bundle = this.getIntent().getExtras();
        this.dirpath = path_bundle.getString("path");
        // A missing or empty path falls back to the default camera directory, and a missing kind
        // falls back to "1".
        if (dirpath == null || "".equals(dirpath)) {
            dirpath = Comments.BasePath + Comments.CameraPath;
        }
        this.kind = path_bundle.getString("kind");
        if (kind == null || "".equals(kind)) {
            kind = "1";
        }
        bitmapcache = BitmapCache.getInstance();
        createAction();
    }

    /**
     * 设置字体大小
     */
    private void setString(){
        // A base size that converts to 18sp gives a title of 15sp in English, with the checkbox
        // and location text at 13sp. Only theme "1" recolours; any other value keeps the layout's
        // colours.
        int size = getResources().getDimensionPixelSize(R.dimen.base_size);
        int size_sp = Util.init().px2sp(mContext, size);
        boolean isenglish = Resource.isEnglish(mContext);
        if (isenglish) {
            size_sp -= 3;
        }
        room_top_tv.setTextSize(size_sp);
        pic_allse_cb.setTextSize(size_sp - 2);
        pic_location_tv.setTextSize(size_sp - 2);
        room_top_tv.setPadding(0, 0, 20, 0);

        String theme = SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0");
        int theme_i = Integer.valueOf(theme);
        if (theme_i == 1) {
            room_top_tv.setTextColor(Resource.getColor(theme_i));
            pic_allse_cb.setTextColor(Resource.getColor(theme_i));
            pic_location_tv.setTextColor(Resource.getColor(theme_i));
        }
    }

    // 管理事件
    private void createAction() {
        // The views must be bound before setString and the listeners use them, and the listeners
        // are set before the loader thread starts.
        pic_back_iv = (ImageView) findViewById(R.id.pic_back_iv);
        pic_empty_iv = (ImageView) findViewById(R.id.pic_empty_iv);
        pic_location_tv = (TextView) findViewById(R.id.pic_location_tv);
        pic_allse_cb = (CheckBox) findViewById(R.id.pic_allse_cb);
        pic_gridview = (GridView) findViewById(R.id.pic_gridview);
        room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);
        pic_all_ll=(LinearLayout)findViewById(R.id.pic_all_ll);

        ChangeBackPicAction.init().setBackPic(pic_all_ll);
        room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));

        room_top_tv = (TextView) findViewById(R.id.room_top_tv);
        room_top_tv.setText(R.string.pic_see);
        setString();
        pic_location_tv.setText(Resource.getStringById(R.string.file_location)+dirpath);
        pic_back_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK,null);
            }
        });
        pic_empty_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the children currently attached to the grid are checked, and a non-null
                // background marks a selected cell. Each cell's tag holds its file name. Clearing
                // the background after a successful delete stops the cell from counting as
                // selected again.
                for (int i = 0; i < pic_gridview.getChildCount(); i++) {
                    View get_v = pic_gridview.getChildAt(i);
                    Drawable b = get_v.getBackground();
                    if (b != null) {
                        String filename = (String) get_v.getTag();
                        boolean delete = Util.init().deleteFile(dirpath + filename);
                        if (delete) {
                            get_v.setBackgroundDrawable(null);

                            Message m = handler.obtainMessage();
                            m.what = DELETE_PIC;
                            m.arg1 = i;
                            m.obj = filename;
                            m.sendToTarget();

                        }
                    }
                }
            }
        });
        //全选
        pic_allse_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all also covers only the attached children, and it does nothing until
                // loading has created the adapter.
                if(adapter!=null){
                    for (int i = 0; i < pic_gridview.getChildCount(); i++) {
                        View v = pic_gridview.getChildAt(i);
                        if (isChecked) {
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tran_bg));
                        } else {
                            v.setBackgroundDrawable(null);
                        }
                    }
                }
            }
        });
        pic_gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 选中设置
                // A tap on an unselected cell selects it and opens the viewer; a tap on a selected
                // cell only deselects it.
                Drawable d = view.getBackground();
                if (d == null) {// 未选中
                    view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tran_bg));
                    String tag=(String) view.getTag();
                    popDialog_SeePic(tag,view,position);
                } else {
                    view.setBackgroundDrawable(null);
                }
            }
        });
        // The dialog is shown on the main thread before the worker starts. The worker loads,
        // dismisses the dialog, posts CHECK_NUM and then blocks in its loop.
        startProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare gives this thread a message queue, which the toast in getFiles may need.
                // loop keeps the thread alive until onDestroy quits it.
                Looper.prepare();
                loader_looper = Looper.myLooper();
                init_longtime();
                stopProgressDialog();
                handler.sendEmptyMessage(CHECK_NUM);
                Looper.loop();
            }
        }).start();

    }

    /**
     * 耗时长的操作
     */
    private void init_longtime() {
        // Runs on the worker thread. When the directory cannot be listed the array is null, so no
        // adapter is built and GIRD_VIEW is never sent. Orientation is read only once, at load
        // time.
        file_names = getFiles(dirpath);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当横屏时，
            num_cou = LAND_NUM_COU;
        } else {
            num_cou = PORT_NUM_COU;
        }
        if (file_names != null) {
            if (file_names.length > MAX_CHANGE) {
                num_cou += NUM_COU_ADD;
            }
            setBit(file_names);
            adapter = new PicSeeGridAdapter(dirpath, file_names, mContext);
            handler.sendEmptyMessage(GIRD_VIEW);
        }
    }

    /**
     * 调用bitmapcache加载这些bitmap
     */
    private void setBit(String names[]) {
        // Kind 1 is used for large folders and kind 2 otherwise. Each cache id comes from the file
        // name through getNameByFlag with ".jpg".
        int l=names.length;
        int kind_d=2;
        if(l>MAX_CHANGE){
            kind_d=1;
        }
        for(int i=0;i<l;i++){
            String id=Util.init().getNameByFlag(names[i], ".jpg");
            bitmapcache.getBitmap(id, dirpath, names[i], kind_d);
        }
    }

    /**
     * 只是适合删除最后一个值
     */
    private String[] deleteArray(String[] array, int po) {
        // The loop stops before the final element; removing the last index works, e.g. [a,b,c]
        // with po 2 gives [a,b].
        String[] temp = new String[array.length - 1];
        for (int i = 0; i < array.length - 1; i++) {
            if (i < po) {
                temp[i] = array[i];
            }else if(i>po){
                temp[i-1]=array[i];
            }
        }
        return temp;
    }

    private String[] deleteArray(String[] array, String name) {
        // te holds the matched index once found: earlier elements copy in place and later ones
        // shift down one. Example: [a,b,c] with name b gives [a,c]. Matching uses ==, so name must
        // be the same String instance held in the array.
        String[] temp = new String[array.length - 1];
        int te = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == name) {
                te = i;
            }
            if (te != -1) {// 已经获取了
                if (i > te) {
                    temp[i - 1] = array[i];
                } else if (i < te) {
                    temp[i] = array[i];
                }
            } else {
                temp[i] = array[i];
            }
        }
        return temp;
    }

    /**
     * 返回文件夹的文件名 因为这个涉及到耗时比较长的操作,所以需要放在另一个线程中
     */
    private String[] getFiles(String filepath) {
        // The image names are reversed from the order list returns: [x,y,z] becomes [z,y,x]. A
        // path that is not a directory shows a toast and returns null.
        String[] file_names = null;
        File dir_file = new File(filepath);
        if (dir_file.isDirectory()) {
            file_names = dir_file.list(new ImageFilter());// 返回文件夹下面的所有图片文件
            int l=file_names.length;
            String[] temp=new String[l];
            for(int i=0;i<l;i++){
                temp[i]=file_names[l-i-1];
            }
            file_names=temp;
            temp=null;
        } else {
            NormalToast.init().setNormalT("路径错误", 0);
        }
        return file_names;
    }

    /**
     * 销毁这个activity
     */
    private void destoryThisView(){
        // Releases everything that holds bitmaps: the adapter's images, the shared cache and the
        // popup bitmap. finish runs last.
        if(adapter != null){
            adapter.clearImages();
            adapter=null;
        }
        BitmapCache.getInstance().clearCache();
        if(pic_see_bit != null){
            pic_see_bit.recycle();
            pic_see_bit = null;
        }
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // pic_back_iv reaches this branch with a null event; the branch tears down the page and
        // brings VideoPage forward with SINGLE_TOP. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            destoryThisView();
            Intent intent = new Intent();
            intent.setClass( this, VideoPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            b=true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void startProgressDialog() {
        // stopProgressDialog nulls pd, so each new load after a stop builds a fresh dialog.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("正在加载中...");
        }
        pd.show();
    }

    private synchronized void stopProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
    /**
     * Holds the full-size bitmap shown in the popup. It is recycled and nulled on every open,
     * close, delete, menu key and teardown, and nulling it stops a second recycle.
     */
    private Bitmap pic_see_bit = null;// 查看图片的时候需要用到
    /**
     * 查看图片
     *
     */
    private void popDialog_SeePic(final String jpgname, final View sourceview, final int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);// 得到装载器?取得系统服务
        ViewGroup see_view = (ViewGroup) mLayoutInflater.inflate(R.layout.con_picsee, null, true);

        LinearLayout picsee_ll = (LinearLayout) see_view.findViewById(R.id.picsee_ll);
        TextView title_tv = (TextView) see_view.findViewById(R.id.picsee_title_tv);
        ImageView picsee_iv = (ImageView) see_view.findViewById(R.id.picsee_iv);
        ImageView picsee_empty_iv = (ImageView) see_view.findViewById(R.id.picsee_empty_ib);
        ImageView picsee_close_iv = (ImageView) see_view.findViewById(R.id.pic_see_close_iv);

        title_tv.setText(jpgname);
        // The previous bitmap is released before the next one is decoded, so two large images are
        // never held at once.
        if(pic_see_bit != null){
            pic_see_bit.recycle();
            pic_see_bit = null;
        }
        Display display = this.getWindowManager().getDefaultDisplay();
        int ww = display.getWidth();
        int hh = display.getHeight();
        System.out.println("width:"+ww+" height:"+hh);

        // Decoded to fit the screen width and the screen height less 120 pixels.
        pic_see_bit =  getPic.getBitmapByLarge(dirpath + jpgname,ww,hh-120);
        float realw = pic_see_bit.getWidth();
        float realh = pic_see_bit.getHeight();
        System.out.println("real w:"+realw+" h:"+realh);
        picsee_iv.setImageBitmap(pic_see_bit);
        picsee_close_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing() == true) {
                    popupWindow.dismiss();
                }
                if(pic_see_bit != null){
                    pic_see_bit.recycle();
                    pic_see_bit = null;
                }
            }
        });
        picsee_empty_iv.setOnClickListener(new OnClickListener() {// 删除这个图片

            @Override
            public void onClick(View v) {
                // The delete button follows the same DELETE_PIC path as the bulk delete, then
                // closes the popup and frees its bitmap.
                boolean delete = Util.init().deleteFile(dirpath + jpgname);
                if (delete) {
                    sourceview.setBackgroundDrawable(null);

                    Message m = handler.obtainMessage();
                    m.what = DELETE_PIC;
                    m.arg1 = position;
                    m.obj = jpgname;
                    m.sendToTarget();
                    if (popupWindow != null && popupWindow.isShowing() == true) {
                        popupWindow.dismiss();
                    }
                    if(pic_see_bit != null){
                        pic_see_bit.recycle();
                        pic_see_bit = null;
                    }
                }
            }
        });

        picsee_ll.requestFocus();
        // Every key is consumed because the listener always returns true; only MENU closes the
        // popup.
        picsee_ll.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:

                        if (popupWindow != null && popupWindow.isShowing() == true) {
                            popupWindow.dismiss();
                        }
                        if(pic_see_bit != null){
                            pic_see_bit.recycle();
                            pic_see_bit = null;
                        }
                        break;
                }
                return true;
            }
        });
        // The focusable popup wraps its content and is centred over the tapped cell's window.
        popupWindow = new PopupWindow(see_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//new一个空的,让这个窗口有背景
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(sourceview, Gravity.CENTER, 0, 0);
        popupWindow.update();

    }

}
