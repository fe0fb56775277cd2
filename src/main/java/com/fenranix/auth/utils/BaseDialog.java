/*
 * Builds an alert dialog whose title, message and two buttons are filled in through chained
 * setters. The constructor creates the Dialog right away, with a named theme and layout, and finds
 * the four views by resource name. Each setter then writes straight into those views and returns
 * the builder. Because there is no separate build step, a setter called after show changes the
 * dialog already on screen. Each button handler set here dismisses the dialog first and then calls
 * the caller's listener, if there is one.
 */
package com.fenranix.auth.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class BaseDialog{
    public static class Builder{
        /**
         * Created in initView from the constructor, so every setter can use it immediately. show
         * and dismiss act on this same Dialog.
         */
        private Dialog mDialog;
        private Context mContext;
        private ViewHolder mViewHolder;
        private View mView;


        public Builder(Context context) {
            this.mContext = context;
            initView();
        }

        /**
         * Binds the views by resource name through WecanUtil.getID, so the alertmessage layout
         * must contain views with these IDs.
         */
        class ViewHolder {
            TextView tvTitle;
            TextView tvMessage;
            Button tvRightButton;
            Button tvLeftButton;

            ViewHolder(View view) {
                tvTitle = view.findViewById(WecanUtil.getID(mContext, "title"));
                tvMessage = view.findViewById(WecanUtil.getID(mContext, "message"));
                // The right button is the view named btn_cancel, and the left button is
                // btn_leftbtn.
                tvRightButton = view.findViewById(WecanUtil.getID(mContext, "btn_cancel"));
                tvLeftButton = view.findViewById(WecanUtil.getID(mContext, "btn_leftbtn"));
            }
        }

        public Builder setTitle(CharSequence text) {
            mViewHolder.tvTitle.setText(text);
            return this;
        }

        public Builder setTitle(CharSequence text, @ColorRes int textColor) {
            mViewHolder.tvTitle.setText(text);
            // textColor must be a color resource ID, which ContextCompat resolves. A raw ARGB int
            // would make the lookup throw Resources.NotFoundException.
            mViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, textColor));
            return this;
        }

        public Builder setTitle(@StringRes int text) {
            // This int overload treats the argument as a string resource ID, so it cannot be used
            // to show a number as text.
            mViewHolder.tvTitle.setText(text);
            return this;
        }

        public Builder setTitle(@StringRes int text, @ColorRes int textColor) {
            mViewHolder.tvTitle.setText(text);
            mViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, textColor));
            return this;
        }

        public Builder setMessage(CharSequence content) {
            mViewHolder.tvMessage.setText(content);
            return this;
        }

        public Builder setMessage(CharSequence content, @ColorRes int textColor) {
            mViewHolder.tvMessage.setText(content);
            mViewHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, textColor));
            return this;
        }

        public Builder setMessage(@StringRes int content) {
            mViewHolder.tvMessage.setText(content);
            return this;
        }

        public Builder setMessage(@StringRes int content, @ColorRes int textColor) {
            mViewHolder.tvMessage.setText(content);
            mViewHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, textColor));
            return this;
        }


        public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
            mViewHolder.tvLeftButton.setText(text);
            // Replaces any earlier listener on this button. The dialog is dismissed before the
            // caller's listener runs, and a null listener makes the button only close the dialog.
            mViewHolder.tvLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            return this;
        }

        public Builder setLeftButton(CharSequence text, @ColorRes int textColor, View.OnClickListener listener) {
            mViewHolder.tvLeftButton.setText(text);
            mViewHolder.tvLeftButton.setTextColor(ContextCompat.getColor(mContext, textColor));
            mViewHolder.tvLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            return this;
        }

        public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
            mViewHolder.tvRightButton.setText(text);
            mViewHolder.tvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            return this;
        }

        public Builder setRightButton(CharSequence text, @ColorRes int textColor, View.OnClickListener listener) {
            mViewHolder.tvRightButton.setText(text);
            mViewHolder.tvRightButton.setTextColor(ContextCompat.getColor(mContext, textColor));
            // Colored variant with the same dismiss-then-listener order as the plain
            // setRightButton.
            mViewHolder.tvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            // Overrides the non-cancelable default from initView, letting the back key close the
            // dialog.
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            // Overrides the default from initView, so taps outside the dialog close it.
            mDialog.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        public void show() {
            if (mDialog != null)
                mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null)
                mDialog.dismiss();
        }


        @SuppressLint("InflateParams")
        private void initView() {
            // Theme and layout are looked up by name at runtime. Both cancel flags start false, so
            // by default only a button or dismiss() closes the dialog.
            int theme = WecanUtil.getStyle(mContext, "NoTitleTranslucentTheme");
            mDialog = new Dialog(mContext, theme);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            int layout = WecanUtil.getLayout(mContext, "alertmessage");
            // The layout is inflated without a parent, which is why InflateParams is suppressed.
            // setContentView then attaches the view to the dialog.
            mView = LayoutInflater.from(mContext).inflate(layout, null);
            mViewHolder = new ViewHolder(mView);
            mDialog.setContentView(mView);
        }
    }
}
