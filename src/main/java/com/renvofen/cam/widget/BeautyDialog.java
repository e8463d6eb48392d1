/*
 * Shows a bottom-anchored panel of six options, each made of a frame, an icon and a label, with
 * exactly one option highlighted. The chosen index lives in a static field, so it is shared by
 * every instance and is still there when the dialog is opened again. onCreateView finds the views
 * and paints the stored choice, and onActivityCreated then attaches the click handlers, which
 * needs the views to be found first. Any tap inside an option goes through onClick to its
 * selectBeauty method, which repaints the highlight and sends the new index to the listener;
 * dismissal also notifies the listener.
 */
package com.renvofen.cam.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvofen.cam.R;
import com.renvofen.cam.listener.BeautyListener;

public class BeautyDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    private FrameLayout beautyFrame0, beautyFrame1, beautyFrame2, beautyFrame3, beautyFrame4, beautyFrame5;
    private ImageView beautyIcon0, beautyIcon1, beautyIcon2, beautyIcon3, beautyIcon4, beautyIcon5;
    private TextView beautyLabel0, beautyLabel1, beautyLabel2, beautyLabel3, beautyLabel4, beautyLabel5;

    /**
     * Static, so the choice is kept across instances and dismissals; starting at 2 means the third
     * option is highlighted the first time the dialog opens.
     */
    private static int selected = 2; // default selected

    /**
     * May be null if setListener was never called; every use checks for null first.
     */
    private BeautyListener listener;

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's window is read here, after super.onStart, rather than in onCreateView so
        // these layout settings apply to the window as it is shown.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0 leaves whatever is behind the dialog unshaded, and bottom gravity
            // anchors the panel to the screen's lower edge.
            params.dimAmount = 0.0f;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setListener(BeautyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.beauty_lay, container);
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            // The window only accepts a feature request before its content is set, and here that
            // happens after onCreateView returns, so this call must stay in this method.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        beautyFrame0 = (FrameLayout) view.findViewById(R.id.beauty0_lay);
        beautyFrame1 = (FrameLayout) view.findViewById(R.id.beauty1_lay);
        beautyFrame2 = (FrameLayout) view.findViewById(R.id.beauty2_lay);
        beautyFrame3 = (FrameLayout) view.findViewById(R.id.beauty3_lay);
        beautyFrame4 = (FrameLayout) view.findViewById(R.id.beauty4_lay);
        beautyFrame5 = (FrameLayout) view.findViewById(R.id.beauty5_lay);

        closeButton = (ImageView) view.findViewById(R.id.beauty_img);

        beautyIcon0 = (ImageView) view.findViewById(R.id.beauty0_img);
        beautyIcon1 = (ImageView) view.findViewById(R.id.beauty1_img);
        beautyIcon2 = (ImageView) view.findViewById(R.id.beauty2_img);
        beautyIcon3 = (ImageView) view.findViewById(R.id.beauty3_img);
        beautyIcon4 = (ImageView) view.findViewById(R.id.beauty4_img);
        beautyIcon5 = (ImageView) view.findViewById(R.id.beauty5_img);

        beautyLabel0 = (TextView) view.findViewById(R.id.beauty0_txt);
        beautyLabel1 = (TextView) view.findViewById(R.id.beauty1_txt);
        beautyLabel2 = (TextView) view.findViewById(R.id.beauty2_txt);
        beautyLabel3 = (TextView) view.findViewById(R.id.beauty3_txt);
        beautyLabel4 = (TextView) view.findViewById(R.id.beauty4_txt);
        beautyLabel5 = (TextView) view.findViewById(R.id.beauty5_txt);

        // Called only after all six icons and labels are assigned, because it touches each of
        // them; it paints the stored static choice.
        updateSelection();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Click handlers are attached here rather than in onCreateView; the view fields are
        // already set by then, and they would be null if this ran earlier.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The frame, icon and label of each option share this fragment as their handler, so a tap
        // anywhere in an option's cell selects it.
        beautyFrame0.setOnClickListener(this);
        beautyIcon0.setOnClickListener(this);
        beautyLabel0.setOnClickListener(this);

        beautyFrame1.setOnClickListener(this);
        beautyIcon1.setOnClickListener(this);
        beautyLabel1.setOnClickListener(this);

        beautyFrame2.setOnClickListener(this);
        beautyIcon2.setOnClickListener(this);
        beautyLabel2.setOnClickListener(this);

        beautyFrame3.setOnClickListener(this);
        beautyIcon3.setOnClickListener(this);
        beautyLabel3.setOnClickListener(this);

        beautyFrame4.setOnClickListener(this);
        beautyIcon4.setOnClickListener(this);
        beautyLabel4.setOnClickListener(this);

        beautyFrame5.setOnClickListener(this);
        beautyIcon5.setOnClickListener(this);
        beautyLabel5.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment with the same tag is already in the manager, the call does nothing, so a
        // second tap on the opener does not stack another copy.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * Dims every option, then lights up the one matching selected. For example, selected = 3
     * leaves icons 0, 1, 2, 4 and 5 at 0.2 alpha with white labels, while icon 3 is at full alpha
     * with a black label. A value outside 0 to 5 leaves every option dimmed.
     */
    private void updateSelection() {
        beautyIcon0.setAlpha(0.2f);
        beautyIcon1.setAlpha(0.2f);
        beautyIcon2.setAlpha(0.2f);
        beautyIcon3.setAlpha(0.2f);
        beautyIcon4.setAlpha(0.2f);
        beautyIcon5.setAlpha(0.2f);

        beautyLabel0.setTextColor(Color.WHITE);
        beautyLabel1.setTextColor(Color.WHITE);
        beautyLabel2.setTextColor(Color.WHITE);
        beautyLabel3.setTextColor(Color.WHITE);
        beautyLabel4.setTextColor(Color.WHITE);
        beautyLabel5.setTextColor(Color.WHITE);

        if (selected == 0) {
            beautyIcon0.setAlpha(1.0f);
            beautyLabel0.setTextColor(Color.BLACK);
        } else if (selected == 1) {
            beautyIcon1.setAlpha(1.0f);
            beautyLabel1.setTextColor(Color.BLACK);
        } else if (selected == 2) {
            beautyIcon2.setAlpha(1.0f);
            beautyLabel2.setTextColor(Color.BLACK);
        } else if (selected == 3) {
            beautyIcon3.setAlpha(1.0f);
            beautyLabel3.setTextColor(Color.BLACK);
        } else if (selected == 4) {
            beautyIcon4.setAlpha(1.0f);
            beautyLabel4.setTextColor(Color.BLACK);
        } else if (selected == 5) {
            beautyIcon5.setAlpha(1.0f);
            beautyLabel5.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any exception from the listener is caught and dropped, so the dismissal still completes.
        if (listener != null) {
            try {
                listener.onDismissed();
            } catch (Exception e) {}
        }
    }

    /**
     * Tapping the option that is already chosen does nothing and sends no callback. The reset must
     * come before the highlight or it would undo it, and selected is updated first so the listener
     * gets the new index. The five methods below follow the same steps for their own index.
     */
    void selectBeauty0() {
        if (selected != 0) {
            selected = 0;
            resetOptions();

            beautyIcon0.setAlpha(1.0f);
            beautyLabel0.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    void selectBeauty1() {
        if (selected != 1) {
            selected = 1;
            resetOptions();

            beautyIcon1.setAlpha(1.0f);
            beautyLabel1.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    void selectBeauty2() {
        if (selected != 2) {
            selected = 2;
            resetOptions();

            beautyIcon2.setAlpha(1.0f);
            beautyLabel2.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    void selectBeauty3() {
        if (selected != 3) {
            selected = 3;
            resetOptions();

            beautyIcon3.setAlpha(1.0f);
            beautyLabel3.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    void selectBeauty4() {
        if (selected != 4) {
            selected = 4;
            resetOptions();

            beautyIcon4.setAlpha(1.0f);
            beautyLabel4.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    void selectBeauty5() {
        if (selected != 5) {
            selected = 5;
            resetOptions();

            beautyIcon5.setAlpha(1.0f);
            beautyLabel5.setTextColor(Color.BLACK);

            if (listener != null) {
                listener.onBeautySelected(selected);
            }
        }
    }

    /**
     * Puts all six options in the unselected look: icon at 0.2 alpha, white label.
     */
    void resetOptions() {
        beautyIcon0.setAlpha(0.2f);
        beautyIcon1.setAlpha(0.2f);
        beautyIcon2.setAlpha(0.2f);
        beautyIcon3.setAlpha(0.2f);
        beautyIcon4.setAlpha(0.2f);
        beautyIcon5.setAlpha(0.2f);

        beautyLabel0.setTextColor(Color.WHITE);
        beautyLabel1.setTextColor(Color.WHITE);
        beautyLabel2.setTextColor(Color.WHITE);
        beautyLabel3.setTextColor(Color.WHITE);
        beautyLabel4.setTextColor(Color.WHITE);
        beautyLabel5.setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Maps each of the three view ids of an option to its select method; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.beauty0_lay:
            case R.id.beauty0_img:
            case R.id.beauty0_txt:
                selectBeauty0();
                break;
            case R.id.beauty1_lay:
            case R.id.beauty1_img:
            case R.id.beauty1_txt:
                selectBeauty1();
                break;
            case R.id.beauty2_lay:
            case R.id.beauty2_img:
            case R.id.beauty2_txt:
                selectBeauty2();
                break;
            case R.id.beauty3_lay:
            case R.id.beauty3_img:
            case R.id.beauty3_txt:
                selectBeauty3();
                break;
            case R.id.beauty4_lay:
            case R.id.beauty4_img:
            case R.id.beauty4_txt:
                selectBeauty4();
                break;
            case R.id.beauty5_lay:
            case R.id.beauty5_img:
            case R.id.beauty5_txt:
                selectBeauty5();
                break;
        }
    }
}
