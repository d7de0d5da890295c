/*
 * Shows a full-width dialog with a text body, usually a log file's contents, plus a close control
 * and a control that empties that file after a confirmation prompt. Builder collects the content
 * and cancel options. Its show builds a DroidDialog, whose constructor inflates the layout, wires
 * the controls and displays the dialog at once. Two static fields are shared across instances:
 * mStaticCurrentDialog holds the dialog last constructed until it is closed, and
 * mStaticLogFilePath holds the file last passed to readFile, which is the file the delete control
 * truncates.
 */
package com.weltara.sdk.deviceutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltara.sdk.mufsdk.R;
import com.weltara.sdk.tools.ActivityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DroidDialog {
    public Dialog dialog = null;
    /**
     * Holds the most recently constructed dialog; the close control and dismiss reset it to null.
     */
    public static Dialog mStaticCurrentDialog = null;
    public static String mStaticLogFilePath = "";

    public static class Builder {
        private Context context;
        /**
         * Shown when neither content nor readFile is called; an empty string hides the text view
         * instead.
         */
        private String content = "Content Description";
        private boolean isCancelable=true;
        private boolean isCancelableTouchOutside=false;

        public Builder(Context context){
            this.context = context;
        }

        public DroidDialog show(){
            return new DroidDialog(this);
        }

        public Builder content(String content){
            this.content = content;
            return this;
        }

        public Builder readFile(String filePath)
        {
            // Recorded even if reading fails, so the delete control still targets this path.
            mStaticLogFilePath = filePath;
            File file = new File(filePath);
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));String line;
                int count = 0;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                    count++;
                }
                br.close();

                // Pads short files up to 31 line breaks in total; for example, a 10-line file gets
                // 21 extra.
                if (count <= 30) {
                    for (int i = count; i <= 30; ++i) {
                        sb.append('\n');
                    }
                }

                this.content = sb.toString();
            }
            catch (IOException e) {
                // On a read error, the exception message becomes the dialog text.
                this.content = e.getMessage();
            }
            return this;
        }

        public Builder cancelable(boolean cancelable,boolean cancelableTouchOutside){
            this.isCancelable = cancelable;
            this.isCancelableTouchOutside = cancelableTouchOutside;
            return this;
        }
    }

    public DroidDialog(Builder builder){
        dialog = new Dialog(builder.context);
        // Overwrites any previous reference without closing that dialog.
        mStaticCurrentDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(builder.context).inflate(R.layout.layout_dialog,null);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings while only size
        // and gravity change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        TextView closelogview = view.findViewById(R.id.closelogview);
        closelogview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mStaticCurrentDialog= null;
            }
        });

        TextView deletefile = view.findViewById(R.id.deletefile);
        deletefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The confirmation is built on the current activity rather than this dialog's
                    // context; any failure building it is swallowed.
                    new AlertDialog.Builder(ActivityUtil.getInstance().getCurrentActivity())
                            .setTitle("DELETE")
                            .setMessage("Are u sure to delete the log file?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    {
                                        // The static path is read at click time, so this is the
                                        // file from the latest readFile call, not necessarily the
                                        // one this dialog shows.
                                        File file = new File(mStaticLogFilePath);
                                        try {
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }

                                            // A FileWriter opened without append truncates the
                                            // file, so writing an empty string leaves it empty
                                            // rather than deleting it; a missing file is created
                                            // first.
                                            FileWriter fileWriter = new FileWriter(file);
                                            fileWriter.write("");
                                            fileWriter.flush();
                                            fileWriter.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
                catch (Throwable t) {
                }
            }
        });


        RelativeLayout topLayout = view.findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(Color.rgb(230, 230, 230));

        RelativeLayout bottomLayout = view.findViewById(R.id.bottomLayout);
        bottomLayout.setBackgroundColor(Color.rgb(230, 230, 230));


        TextView contentText = view.findViewById(R.id.txtContent);
        // TextUtils.isEmpty treats null and empty alike, hiding the text view in both cases.
        if (TextUtils.isEmpty(builder.content)){
            contentText.setVisibility(View.GONE);
        }else{
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(builder.content);
        }

        dialog.setCancelable(builder.isCancelable);
        dialog.setCanceledOnTouchOutside(builder.isCancelableTouchOutside);
        // Displayed immediately on construction; DroidDialog has no separate show step.
        dialog.show();
    }

    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
        }
        // The static reference is reset whether or not this instance held a dialog.
        mStaticCurrentDialog = null;
    }
}
