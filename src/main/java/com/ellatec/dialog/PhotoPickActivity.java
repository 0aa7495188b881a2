/*
 * Queries the media store for every image file path, newest first, and shows the paths as a grid
 * of thumbnails, each a quarter of the screen width tall. Tapping a cell toggles its path in the
 * selection list ps, up to the max extra; the grid is redrawn after every tap so the dimming
 * matches the selection. The confirm button returns ps in tap order with RESULT_OK. Leaving any
 * other way gives the caller the default canceled result with no data.
 */
package com.ellatec.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellatec.R;
import com.ellatec.util.LoaderUtil;

import java.util.ArrayList;

/**
 * PhotographDialog's multi-picker: the device's photos in a grid; up to "max" of them are
 * returned as the "ps" path list.
 */
public class PhotoPickActivity extends Activity {
    /**
     * all holds every path from the query; ps holds the chosen paths in tap order and is always a
     * subset of all.
     */
    private final ArrayList<String> all = new ArrayList<>(), ps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_activity_photopick);
        // Defaults to 9 when no max is passed. PhotographDialog passes 9 minus the photos already
        // chosen, so max can be 0 or less, and then nothing can be selected.
        final int max = getIntent().getIntExtra("max", 9);
        // Reads only the file-path column, on the main thread; a null cursor leaves the grid
        // empty.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                all.add(c.getString(0));
            }
            c.close();
        }
        GridView gv = (GridView) findViewById(R.id.gvPhotos);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return all.size();
            }

            @Override
            public Object getItem(int position) {
                return all.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled cells are reused, so scale type and size are set only when a new
                // ImageView is created.
                ImageView iv = (ImageView) view;
                if (iv == null) {
                    iv = new ImageView(PhotoPickActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Cell height is a quarter of the screen width in pixels, for example 270 on a
                    // 1080-pixel-wide screen.
                    iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDisplayMetrics().widthPixels / 4));
                }
                LoaderUtil.loadUrl("file://" + all.get(position), iv);
                // Chosen photos are shown dimmed.
                iv.setAlpha(ps.contains(all.get(position)) ? 0.4f : 1f);
                return iv;
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String p = all.get(position);
                // Tapping a chosen photo unselects it even when the limit has been reached.
                if (ps.contains(p)) {
                    ps.remove(p);
                } else if (ps.size() < max) {
                    ps.add(p);
                } else {
                    // Shown once ps already holds max paths; the selection is left unchanged.
                    Toast.makeText(PhotoPickActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                }
                // Redraws every cell so the toggled photo's dimming updates.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btnOwnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ps is returned even when empty, so callers must handle an empty list.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("ps", ps));
                finish();
            }
        });
    }
}
