// Stand-in for the ActionSheet library (not served by any registry), written for this app: a
// dialog at the bottom of the screen with one button per choice and a cancel button.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private boolean cancelled = true;

    /** The fragment manager is not needed: the sheet is a plain dialog. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle = "取消";
        private String[] titles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /** A choice tells onOtherButtonClick(index); every close ends with onDismiss. */
        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            // Unlike the library, whose ActionSheet is a Fragment that show() adds through the
            // given FragmentManager, this stub shows a plain Dialog, so the sheet never appears
            // among the manager's fragments.
            final Dialog dialog = new Dialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                root.addView(button(titles[i], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.cancelled = false;
                        if (listener != null)
                            listener.onOtherButtonClick(sheet, index);
                        dialog.dismiss();
                    }
                }));
            }
            root.addView(button(cancelTitle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener != null)
                        listener.onDismiss(sheet, sheet.cancelled);
                }
            });
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.setContentView(root);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return sheet;
        }

        private Button button(String title, View.OnClickListener onClick) {
            Button button = new Button(context);
            button.setText(title);
            button.setOnClickListener(onClick);
            return button;
        }
    }
}
