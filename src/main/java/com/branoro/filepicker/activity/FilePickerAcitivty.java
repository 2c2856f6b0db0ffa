/*
 * Lets the user pick up to a set number of files through two fragments, a category view and a
 * phone browser, shown one at a time by a radio group. Both fragments report check changes through
 * handleFilePath, which keeps an ordered list and a lookup set of paths in step and refreshes the
 * footer size and count. Send publishes the list as JSON on EventBus and returns it with
 * RESULT_OK. Back, when it is not used for navigation, returns the same list with RESULT_CANCELED.
 * The PLUGIN and NUMBER intent extras set the limit, the limit message and the send-button text.
 */
package com.branoro.filepicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryFragment;
import com.branoro.filepicker.fragment.PhoneFragment;
import com.branoro.filepicker.model.FileEvent;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class FilePickerAcitivty extends AppCompatActivity implements View.OnClickListener {

  private TextView file_picker_size, file_picker_send;
  private RadioGroup picker_group;
  private RadioButton picker_category, picker_all;
  private ImageButton picker_back, picker_more;

  private FrameLayout categoryLayout, phoneLayout;
  public static final String  DATA         = "data";
  /**
   * Keeps the selection order and is the list returned to the caller; pathSet mirrors it so
   * lookups by path take constant time, and both must always change together.
   */
  public ArrayList<String> fileList;
  /**
   * Upper bound on selections, 10 unless the NUMBER extra is present.
   */
  private int    number       = 10;
  public  String toastStr     = null;
  public static final int     FILE_CODE    = 1;
  private boolean isPlugin     = false;
  private String  sizeStr      = null;
  private String  sendStr      = null;
  private String[] file_picker_moreStr;
  private String[] file_picker_more1Str;

  private HashSet<String> pathSet;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    setContentView(R.layout.file_picker);

    Intent intent = getIntent();
    toastStr = getString(R.string.file_picker_max);
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        isPlugin = bundle.getBoolean("PLUGIN", false);
        // With NUMBER 0 or below, every check is refused, since a size of 0 is already at or above
        // the limit.
        number = bundle.getInt("NUMBER", 10);

        if (isPlugin) {
          // In plugin mode the resource limit message is replaced by one that embeds the number.
          toastStr = "最多选择" + number + "个文件";
        }
      }
    }

    file_picker_size = (TextView) findViewById(R.id.file_picker_size);
    file_picker_send = (TextView) findViewById(R.id.file_picker_send);
    categoryLayout = (FrameLayout) findViewById(R.id.file_picker_category_layout);
    phoneLayout = (FrameLayout) findViewById(R.id.file_picker_phone_layout);
    picker_group = (RadioGroup) findViewById(R.id.picker_group);
    picker_category = (RadioButton) findViewById(R.id.picker_category);
    picker_all = (RadioButton) findViewById(R.id.picker_all);
    picker_back = (ImageButton) findViewById(R.id.picker_back);
    picker_more = (ImageButton) findViewById(R.id.picker_more);

    file_picker_send.setOnClickListener(this);
    picker_back.setOnClickListener(this);
    picker_more.setOnClickListener(this);

    fileList = new ArrayList<>();
    pathSet = new HashSet<>();

    sizeStr = getString(R.string.file_picker_size);
    sendStr =
        isPlugin ? getString(R.string.file_picker_choice) : getString(R.string.file_picker_send);

    file_picker_moreStr = getResources().getStringArray(R.array.file_picker_more);
    file_picker_more1Str = getResources().getStringArray(R.array.file_picker_more1);
    // Runs before any selection exists, so the footer first shows a size of 0 and a count of 0.
    updateText();

    // Both fragments are added at once into separate containers and only their visibility is
    // switched, so the phone browser keeps its state when the user toggles views.
    phoneFragment = new PhoneFragment();
    categoryFragment = new CategoryFragment();
    replaceFragment(phoneFragment, R.id.file_picker_phone_layout);
    replaceFragment(categoryFragment, R.id.file_picker_category_layout);

    picker_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.picker_category) {
          showCategory();
        } else if (checkedId == R.id.picker_all) {
          showPhone();
        }
      }
    });
    showCategory();
  }

  private void showPhone() {
    categoryLayout.setVisibility(View.GONE);
    phoneLayout.setVisibility(View.VISIBLE);
    picker_more.setVisibility(View.VISIBLE);
  }

  private void showCategory() {
    categoryLayout.setVisibility(View.VISIBLE);
    phoneLayout.setVisibility(View.GONE);
    picker_more.setVisibility(View.GONE);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.file_picker_send) {
      // With an empty selection, send does nothing.
      if (!fileList.isEmpty()) {
        EventBus.getDefault().post(new FileEvent(new Gson().toJson(fileList)));
        Intent intent = new Intent();
        intent.putStringArrayListExtra(DATA, fileList);
        setResult(RESULT_OK, intent);
        finish();
      }
    } else if (v.getId() == R.id.picker_back) {
      cancel();
    } else if (v.getId() == R.id.picker_more) {
      AlertDialog.Builder builder = new AlertDialog.Builder(FilePickerAcitivty.this);
      // Indexes 0 to 2 pick a sort order and 3 flips the hidden-file flag, so both item arrays
      // must keep that order; the array shown depends on whether hidden files are on.
      builder.setItems(phoneFragment.isShowHidden() ? file_picker_more1Str : file_picker_moreStr,
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0:
                  phoneFragment.updateFileList(SortType.NAME);
                  break;

                case 1:
                  phoneFragment.updateFileList(SortType.SIZE);
                  break;

                case 2:
                  phoneFragment.updateFileList(SortType.TIME);
                  break;

                case 3:
                  phoneFragment.updateFileList(!phoneFragment.isShowHidden());
                  break;
              }
            }
          });
      builder.show();
    }
  }

  public void handleFilePath(boolean isChecked, String path) {
    if (isChecked) {
      //check已选文件数是否达到上限
      if (fileList.size() >= number) {
        Toast.makeText(FilePickerAcitivty.this, toastStr, Toast.LENGTH_LONG).show();
      } else {
        // A path already selected is not added twice, so the list never holds duplicates.
        if (!containsPath(path)) {
          fileList.add(path);
          pathSet.add(path);
        }
      }
    } else {
      if (containsPath(path)) {
        // remove(Object) drops the first equal entry, which is the only one because duplicates are
        // never added.
        fileList.remove(path);
        pathSet.remove(path);
      }
    }
    updateText();
  }

  /**
   * Reads the set size, which equals the list size while the two stay in step.
   */
  public boolean isPickerMax() {
    return pathSet.size() >= number;
  }

  public boolean containsPath(String filePath) {
    return pathSet.contains(filePath);
  }

  private void updateText() {
    // Reads the file system again on each call; paths that are empty or no longer exist add 0, so
    // two files of 100 and 250 bytes give a total of 350.
    long size = 0;
    for (String path : fileList) {
      if (!TextUtils.isEmpty(path)) {
        File file = new File(path);
        if (file.exists()) {
          size += file.length();
        }
      }
    }
    file_picker_size.setText(String.format(sizeStr, PickerUtil.formatFileSize(size)));
    file_picker_send.setText(String.format(sendStr, fileList.size()));
  }

  private CategoryFragment categoryFragment;
  private PhoneFragment    phoneFragment;

  public void replaceFragment(Fragment fragment, int anchorRid) {
    try {
      // The class name becomes the fragment tag, one per fragment type.
      String name = fragment.getClass().getName();
      FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
      tran.replace(anchorRid, fragment, name);
      // commitAllowingStateLoss avoids an exception when the state is already saved, and any other
      // failure is only printed.
      tran.commitAllowingStateLoss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    // In phone view, a goBack result of false ends the picker and true keeps it open; if neither
    // layout is visible, back does nothing.
    if (phoneLayout.getVisibility() == View.VISIBLE) {

      if (!phoneFragment.goBack()) cancel();
    } else if (categoryLayout.getVisibility() == View.VISIBLE) {
      cancel();
    }
  }

  private void cancel() {
    // A cancel still returns the current selection under DATA, alongside RESULT_CANCELED.
    Intent intent = new Intent();
    intent.putStringArrayListExtra(DATA, fileList);
    setResult(RESULT_CANCELED, intent);
    finish();
  }
}
