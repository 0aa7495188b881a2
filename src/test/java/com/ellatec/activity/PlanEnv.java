package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ellatec.Env;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.service.DownloadService;
import com.ellatec.service.SaveService;
import com.ellatec.stub.host.Downloads;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** What the plan tests share: Android's part for the services the app starts, the rows of a plan list, the treatment screen opened. */
public abstract class PlanEnv extends Env {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Handles every SaveService intent the app started; returns the DownloadService starts. */
    protected List<Intent> save() {
        List<Intent> downloads = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String c = i.getComponent().getClassName();
            if (c.equals(SaveService.class.getName())) Robolectric.buildIntentService(SaveService.class, i).handleIntent();
            else if (c.equals(DownloadService.class.getName())) downloads.add(i);
        }
        return downloads;
    }

    /** Runs a DownloadService start: DownloadManager finishes each file; the service is destroyed once it stops itself. */
    protected void download(Intent i) {
        ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
        Downloads.completeAll(app);
        if (shadowOf(s.get()).isStoppedBySelf()) s.destroy();
    }

    protected static List<String> names(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount(); i++) // the rows, not the load-more footer
            l.add(((TextView) row(rv, i).findViewById(R.id.tvName)).getText().toString());
        return l;
    }

    /** The screen just opened, which must be a cls. */
    protected Intent next(Class<?> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The treatment screen just opened: its "mine" and "position" extras and the plan ids it was given. */
    protected String treatment() {
        Intent i = next(TreatActivity.class);
        StringBuilder ids = new StringBuilder(i.getBooleanExtra("mine", false) + ":" + i.getIntExtra("position", 0));
        for (Prescription p : (List<Prescription>) i.getSerializableExtra("ps")) ids.append(' ').append(p.getPlanId());
        return ids.toString();
    }
}
