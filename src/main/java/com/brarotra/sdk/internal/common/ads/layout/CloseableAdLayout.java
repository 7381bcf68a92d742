/*
 * A FrameLayout that puts a "Close" button in the top end corner and keeps it above whatever
 * content is added later. The button's enabled state also sets its color and can be read back.
 */
package com.brarotra.sdk.internal.common.ads.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The ad's content with a close control on top of it
 */
public class CloseableAdLayout extends FrameLayout {
    private final Button closeButton;

    public CloseableAdLayout(Context context, CloseListener closeListener) {
        super(context);
        closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        // The tap is forwarded as is; a disabled button gets no tap, so onClose is not called.
        closeButton.setOnClickListener(v -> closeListener.onClose());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setCloseEnabled(true);
    }

    /**
     * Keeps the close control above the content added after it
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The close button is added first in the constructor and skipped here; every later child
        // pushes it back to the top.
        if (child != closeButton) {
            closeButton.bringToFront();
        }
    }

    public void setCloseGravity(int gravity) {
        ((LayoutParams) closeButton.getLayoutParams()).gravity = gravity;
        closeButton.requestLayout();
    }

    /**
     * A disabled control is grey and takes no tap
     */
    public void setCloseEnabled(boolean enabled) {
        closeButton.setEnabled(enabled);
        // Dark grey when enabled, light grey when disabled.
        closeButton.setBackgroundColor(enabled ? Color.rgb(33, 33, 33) : Color.rgb(158, 158, 158));
    }

    public boolean isCloseEnabled() {
        return closeButton.isEnabled();
    }
}
