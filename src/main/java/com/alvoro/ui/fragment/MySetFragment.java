/*
 * Shows the logged-in user's name and avatar, opens a screen for each settings row, and handles
 * changing the avatar and logging out. onCreateView inflates the layout and attaches this class as
 * the click listener. showUser fills in the user both from lazyLoad and on every onResume. To
 * change the avatar, a tap on it opens a popup. The camera then writes to a new file, or a picked
 * gallery image is copied into one. onActivityResult then hands that file path to ClipActivity.
 * mPhotoPath carries the camera file's path from the launch to the result.
 */
package com.alvoro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.model.User;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.myset.AddUserActivity;
import com.alvoro.ui.activity.myset.AuthFactoryActivity;
import com.alvoro.ui.activity.myset.ClipActivity;
import com.alvoro.ui.activity.myset.KnowMBActivity;
import com.alvoro.ui.activity.myset.MyAccountActivity;
import com.alvoro.ui.activity.myset.MyOrderActivity;
import com.alvoro.ui.activity.myset.MyRecommendActivity;
import com.alvoro.ui.activity.myset.UpdatePswdActivity;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "my settings" tab: the seller's avatar and name, a row per account screen, and log out.
 * Tapping the avatar takes a photo or picks one, which ClipActivity crops and uploads.
 */
public class MySetFragment extends MainPageChildFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on the camera and
     * album codes.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_ALBUM = 2, REQUEST_CLIP = 3;
    /**
     * ROWS and SCREENS are parallel arrays: the row at index i opens SCREENS[i], so R.id.my_order
     * at index 1 opens MyOrderActivity. A new row must go into both arrays at the same index.
     */
    private static final int[] ROWS = { R.id.my_account, R.id.my_order, R.id.my_recommend, R.id.add_newuser,
            R.id.company_auth, R.id.update_pswd, R.id.know_alvoro };
    private static final Class<?>[] SCREENS = { MyAccountActivity.class, MyOrderActivity.class,
            MyRecommendActivity.class, AddUserActivity.class, AuthFactoryActivity.class, UpdatePswdActivity.class,
            KnowMBActivity.class };

    private View mRootView;
    private ImageView user_pic;
    private TextView user_name;
    private PopupWindow mPopup;
    /**
     * Set before the camera starts and read back in onActivityResult, since the camera is told
     * where to write and the result Intent is not used to find the photo.
     */
    private String mPhotoPath;
    /**
     * The head drawable stands in while loading, for an empty URI and on failure; loaded avatars
     * are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
            .cacheOnDisk(true).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_my_set, container, false);
        RelayoutTool.relayoutViewHierarchy(mRootView);
        user_pic = (ImageView) mRootView.findViewById(R.id.user_pic);
        user_name = (TextView) mRootView.findViewById(R.id.user_name);
        user_pic.setOnClickListener(this);
        mRootView.findViewById(R.id.exit_login).setOnClickListener(this);
        // Each row gets this listener, and the default branch of onClick maps it to its screen.
        for (int id : ROWS) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        return mRootView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    protected void lazyLoad() {
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        // Either the shared activity or its user may be missing. lazyLoad may also run before
        // onCreateView has set mRootView, so nothing is shown until all three exist.
        User user = BaseAcvtivity.baseactivity == null ? null : BaseAcvtivity.baseactivity.getLoginUser();
        if (mRootView == null || user == null) {
            return;
        }
        // Falls back to the user name when the display name is empty.
        user_name.setText(TextUtils.isEmpty(user.getName()) ? user.getUserName() : user.getName());
        // A locally stored avatar under the key user id + "headimg" (id "42" gives "42headimg")
        // wins over the server's headImg when it is not empty.
        String headimg = BaseAcvtivity.baseactivity.getStringPF(user.getUserid() + "headimg");
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(headimg) ? user.headImg : headimg, user_pic, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_pic:
            showPhotoPopup();
            break;
        case R.id.exit_login:
            logout();
            break;
        // The file is created and its path saved before the camera starts, so the result can find
        // the picture.
        case R.id.photograph:
            mPopup.dismiss();
            File file = newPhotoFile(".jpg");
            mPhotoPath = file.getAbsolutePath();
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(camera, REQUEST_CAMERA);
            break;
        case R.id.albums:
            mPopup.dismiss();
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .setType("image/*"), REQUEST_ALBUM);
            break;
        case R.id.cancel:
            mPopup.dismiss();
            break;
        default:
            // Linear search over ROWS; an id not in the array opens nothing.
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i] == v.getId()) {
                    startActivity(new Intent(getActivity(), SCREENS[i]));
                }
            }
            break;
        }
    }

    private void showPhotoPopup() {
        View view = View.inflate(getActivity(), R.layout.pop_select_photo, null);
        RelayoutTool.relayoutViewHierarchy(view);
        view.findViewById(R.id.photograph).setOnClickListener(this);
        view.findViewById(R.id.albums).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // The popup is focusable so its buttons take clicks. The background drawable together with
        // outside-touchable lets a tap outside dismiss it.
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.AnimBottom);
        mPopup.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Photos go into an "alvoro" folder on external storage, named by the current time in
     * milliseconds plus the suffix, such as 1234567890123.jpg. mkdirs is harmless when the folder
     * already exists.
     */
    private static File newPhotoFile(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "alvoro");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker or camera leaves everything unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera branch needs the saved path. The album branch needs a content Uri, and it
        // skips cropping when copyPicked returns null.
        if (requestCode == REQUEST_CAMERA && mPhotoPath != null) {
            startClip(mPhotoPath);
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            String path = copyPicked(data.getData());
            if (path != null) {
                startClip(path);
            }
        }
    }

    private void startClip(String path) {
        // ClipActivity receives the local file path in the "path" extra.
        startActivityForResult(new Intent(getActivity(), ClipActivity.class).putExtra("path", path), REQUEST_CLIP);
    }

    /** Copies the picked picture into the app's folder, so ClipActivity gets a file path. */
    private String copyPicked(Uri uri) {
        File file = newPhotoFile(".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes (-1 at end of stream).
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells onActivityResult not to start cropping.
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Clears the stored user as the splash does for a login elsewhere, then shows login. */
    private void logout() {
        // Clears the app's user and stops the auto-login and push services before showing login.
        // FLAG_ACTIVITY_CLEAR_TOP and finishing the host activity keep Back from returning to the
        // logged-in screens.
        Activity activity = getActivity();
        BaseAcvtivity.baseactivity.getApp().setUser(null);
        activity.stopService(new Intent(activity.getApplicationContext(), AutoLoginServer.class));
        PushManager.getInstance().stopService(activity.getApplicationContext());
        Intent login = new Intent(activity, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        activity.finish();
    }
}
