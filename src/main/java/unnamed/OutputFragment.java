/*
 * Fragment that lists output files in a RecyclerView backed by an OutputFileAdapter and can show
 * an empty-state view inflated from a ViewStub. newInstance stores a mode flag and a sort byte in
 * the arguments, and onCreate reads them back into the adapter. The adapter's stopLoading is
 * called on start, on resume unless the screen is off, and whenever the fragment becomes visible
 * again. onDestroyView releases the adapter and drops the view references. showEmptyView may be
 * called before the view exists; the request is then kept as a flag and replayed in onViewCreated.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.application.MyApplication;

import ringtone.maker.mp3.cutter.audio.R;

public class OutputFragment extends BaseFragment {

    private Context context;
    private View rootView;
    public OutputFileAdapter adapter = new OutputFileAdapter();
    private PowerManager powerManager;
    private View emptyView;
    private boolean pendingEmptyView;

    /**
     * A null PowerManager counts as screen on, so callers go ahead.
     */
    private boolean isScreenOff() {
        return powerManager != null && !powerManager.isScreenOn();
    }

    public static OutputFragment newInstance(boolean isVideoToAudio, byte sort) {
        OutputFragment f = new OutputFragment();
        Bundle args = new Bundle();
        args.putBoolean("WymQIkh6", isVideoToAudio);
        args.putByte("Ikh6WymQ", sort);
        f.setArguments(args);
        // onCreate sets the mode again from the arguments, which also covers an instance recreated
        // by the system without going through newInstance.
        f.adapter.setMode(isVideoToAudio, sort);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a fragment built without newInstance or setArguments fails
        // here with a NullPointerException.
        boolean isVideoToAudio = getArguments().getBoolean("WymQIkh6");
        byte sort = getArguments().getByte("Ikh6WymQ");
        adapter.setMode(isVideoToAudio, sort);
        // context was assigned in onAttach, which runs before onCreate.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cx, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.stopLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.release();
        // Nulling both views makes a later showEmptyView defer until a new view exists instead of
        // touching the destroyed one.
        rootView = null;
        emptyView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isScreenOff()) {
            return;
        }
        adapter.stopLoading();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            adapter.stopLoading();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is already set by onCreateView, so the replayed call inflates the stub instead
        // of deferring again.
        if (pendingEmptyView) {
            showEmptyView();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        adapter.attach((OutputActivity) getActivity(), layoutManager);
        RecyclerView recyclerView = view.findViewById(R.id.u9);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void hideEmptyView() {
        // Clearing the flag stops onViewCreated from replaying an earlier show request.
        pendingEmptyView = false;
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        // Without a view yet, remember the request until the view is created.
        if (rootView == null) {
            pendingEmptyView = true;
            return;
        }
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the inner view is cached; onDestroyView
            // clears the cache so the stub of a new view is inflated.
            View viewStub = rootView.findViewById(R.id.xl);
            emptyView = ((ViewStub) viewStub).inflate().findViewById(R.id.gu);
        }
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
