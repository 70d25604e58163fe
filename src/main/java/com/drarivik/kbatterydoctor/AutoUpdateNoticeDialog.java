/*
 * Activity that shows an update prompt. It loads version.properties from the app's files directory
 * and puts a fixed message in front of the decoded promptdoc property. The OK button gets an
 * UpdateConfirmListener holding the loaded properties, and cancel gets a DialogFinishListener.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.util.Properties;

/**
 * Shows the update prompt read from version.properties in the app files dir.
 */
public class AutoUpdateNoticeDialog extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView, which
    // would otherwise make the request throw.
    requestWindowFeature(1);
    setContentView(R.layout.update_dialog);
    TextView message=(TextView)findViewById(R.id.message);
    Properties megProp=com.drarivik.kbatterydoctor.util.PropertiesLoader.loadProperties(new StringBuilder(String.valueOf(getApplicationContext().getFilesDir().getAbsolutePath())).append(File.separator).append("version.properties").toString());
    message.setText(new StringBuilder(String.valueOf(getString(R.string.update_dialog_need_message))).append(UpdateUtils.decode(megProp.getProperty("promptdoc"))).toString());
    Button ok=(Button)findViewById( R.id.ok);
    Button cancel=(Button)findViewById( R.id.cancel);
    // The listener receives the same Properties object that produced the message, so the
    // confirmation acts on the values just shown.
    ok.setOnClickListener(new UpdateConfirmListener(this, megProp));
    cancel.setOnClickListener(new DialogFinishListener(this));
  }
}
