/*
 * Shows a bottom-anchored share sheet that previews the file named in its arguments and lists
 * installed apps in a paged grid. onCreateView reads the path and type and builds the pager,
 * adapter and indicator. onActivityCreated then creates a SharePresenter, which registers itself
 * through setPresenter, loads apps synchronously into showApps, and receives the path and type.
 * Taps in the grid come back through the adapter's ItemListener and go to the presenter.
 * onDestroyView releases the adapter's apps and context.
 */
package com.galrifen.social.pick;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galrifen.social.R;
import com.galrifen.social.pick.adapter.ShareAppsAdapter;
import com.galrifen.social.pick.model.ShareApp;
import com.rd.PageIndicatorView;

import java.util.List;

public class ShareDialog extends DialogFragment implements PickContract.View,
        ShareAppsAdapter.ItemListener {

    /**
     * Set only through setPresenter, which the SharePresenter constructor calls, so this is null
     * until onActivityCreated runs.
     */
    private PickContract.Presenter presenter;

    private View contentView;

    private PageIndicatorView pageIndicator;
    private ShareAppsAdapter adapter;
    private ImageView previewImage;
    private final boolean shown = false;
    private String filePath;
    private String fileType;
    private final String emptyText = "";

    public ShareDialog() {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_pick_share_way, container);
        Window window = getDialog().getWindow();
        if (null != window) {
            // A transparent window background means only the inflated layout's own views are
            // drawn, with the window pinned to the bottom at full width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        }

        // Touches outside the window and the back key both dismiss; inside it, the background
        // FrameLayout set up in initViews does the same.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        initViews(v);

        // Arguments are optional: when they are absent, filePath and fileType stay null and are
        // passed on as null to the presenter.
        Bundle data = getArguments();
        if (null != data) {
            filePath = data.getString("share_image_file_path");
            fileType = data.getString("share_file_type");

            // Both keys must be non-empty. For example, a path with no type goes to the else
            // branch, which shows an error toast and closes the dialog instead of loading a
            // preview.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileType)) {
                Glide.with(this).load(filePath).centerCrop().diskCacheStrategy(DiskCacheStrategy
                        .RESULT).crossFade().into(previewImage);
            } else {
                // dismiss() nulls the dialog that onActivityCreated would set this view into
                setShowsDialog(false);
                dismiss();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string
                        .error_msg_no_file_information), Toast.LENGTH_SHORT).show();
            }
        }

        return v;
    }

    private void initViews(View v) {
        previewImage = v.findViewById(R.id.iv_preview);
        contentView = v.findViewById(R.id.shareContent);

        // The content view is revealed only after its first layout pass, and the listener removes
        // itself so later layouts do not run it again.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = contentView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);

                contentView.setVisibility(View.VISIBLE);
            }
        });

        FrameLayout backgroundView = v.findViewById(R.id.act_pick_share_background);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewPager appsPager = v.findViewById(R.id.menu_vp);

        // The adapter gets the application context, not the activity, and release() later drops
        // even that reference.
        adapter = new ShareAppsAdapter(getActivity().getApplicationContext());
        appsPager.setAdapter(adapter);

        pageIndicator = v.findViewById(R.id.pageIndicatorView);
        // The indicator is bound to the pager here, but its page count is set only in showApps.
        pageIndicator.setViewPager(appsPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is not stored here. Its constructor hands itself to setPresenter, which
        // fills the presenter field before the two calls below use it. loadApps runs first and
        // calls showApps at once, which relies on the adapter and indicator already created in
        // onCreateView.
        new SharePresenter(this, getActivity().getApplication()
                .getApplicationContext()).loadApps();

        presenter.setFilePath(filePath);
        presenter.setFileType(fileType);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show() with the same tag is ignored while a fragment with that tag is
        // registered, so repeated calls do not stack dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Released before the superclass tears down the view: the adapter calls recycle() on each
        // app and clears its cached page grids and list.
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPresenter(PickContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showApps(List<ShareApp> apps) {
        // Apps must be set before the count is read. With 7 or more apps there are two pages and
        // the indicator is made visible. With 6 or fewer it keeps its layout visibility and gets a
        // count of 1.
        adapter.setApps(apps);
        adapter.setListener(this);
        if (adapter.hasOverflow()) {
            pageIndicator.setVisibility(View.VISIBLE);
        }

        pageIndicator.setCount(adapter.getCount());
    }

    @Override
    public void onAppClicked(ShareApp app) {
        // Both click paths rely on presenter having been set in onActivityCreated.
        presenter.shareToApp(app);
    }

    @Override
    public void onMoreClicked() {
        presenter.shareWithChooser();
    }

}
