/*
 * Shows recorded crash and ANR logs in one list under four tabs: unresolved crashes, resolved
 * crashes, unresolved ANRs and resolved ANRs. The tab views' selected flags are the only record of
 * which tab is active. A tab click clears all four flags, selects one tab, recolors the tabs and
 * asks CrashRecorder for matching records. Each query answers through a callback that moves to the
 * UI thread and fills the list only if its tab is still selected. Two adapters are shared, one by
 * both unresolved tabs and one by both resolved tabs, and toggling an item's checkbox re-queries
 * the tab in view and flushes the recorder.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.CrashRecorder;
import com.prilaren.crash.ResultCallback;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crashui.R;

import java.util.List;

/**
 * 崩溃日志浏览页面
 */
public class CrashBrowseActivity extends AppCompatActivity {
    /**
     * Tab views whose isSelected() flags decide which pending load callbacks may still update the
     * list.
     */
    private TextView tvResolved;
    private TextView tvUnresolved;
    private TextView tvAnrResolved;
    private TextView tvAnrUnresolved;
    private RecyclerView recyclerView;
    /**
     * resolvedAdapter serves both resolved tabs and unresolvedAdapter serves both unresolved tabs;
     * the list switches between them with setAdapter.
     */
    private CrashLogAdapter resolvedAdapter;
    private CrashLogAdapter unresolvedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_browse);

        // initViews must run first because it assigns recyclerView and the tab views and selects
        // the unresolved tab, all of which the first load in initAdapters reads when its result
        // arrives.
        initViews();
        initAdapters();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化所有Tab
        tvUnresolved = findViewById(R.id.tv_unresolved);
        // The unresolved crash tab starts selected, which matches the first load started in
        // initAdapters.
        tvUnresolved.setSelected(true);
        tvUnresolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing, so no duplicate query is
                // sent.
                if (v.isSelected()) return;
                // Clearing all four tabs before selecting this one leaves exactly one tab
                // selected. The selection must be set before the load, because its callback drops
                // results for a tab that is no longer selected.
                deselectAllTabs();
                v.setSelected(true);
                updateTabColors();
                loadUnresolvedLogs();
            }
        });

        tvResolved = findViewById(R.id.tv_resolved);
        tvResolved.setSelected(false);
        tvResolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) return;
                deselectAllTabs();
                v.setSelected(true);
                updateTabColors();
                loadResolvedLogs();
            }
        });

        tvAnrUnresolved = findViewById(R.id.tv_anr_unresolved);
        tvAnrUnresolved.setSelected(false);
        tvAnrUnresolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) return;
                deselectAllTabs();
                v.setSelected(true);
                updateTabColors();
                loadAnrUnresolvedLogs();
            }
        });

        tvAnrResolved = findViewById(R.id.tv_anr_resolved);
        tvAnrResolved.setSelected(false);
        tvAnrResolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) return;
                deselectAllTabs();
                v.setSelected(true);
                updateTabColors();
                loadAnrResolvedLogs();
            }
        });

        // Paints the starting state: the unresolved tab in orange and the other three in black.
        updateTabColors();
    }

    /**
     * Colors each tab from its selected flag, #FF5722 for the selected tab and black for the
     * others; every selection change calls this before loading.
     */
    private void updateTabColors() {
        tvResolved.setTextColor(tvResolved.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tvUnresolved.setTextColor(tvUnresolved.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tvAnrResolved.setTextColor(tvAnrResolved.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tvAnrUnresolved.setTextColor(tvAnrUnresolved.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
    }

    private void deselectAllTabs() {
        tvUnresolved.setSelected(false);
        tvResolved.setSelected(false);
        tvAnrUnresolved.setSelected(false);
        tvAnrResolved.setSelected(false);
    }

    private void initAdapters() {
        unresolvedAdapter = new CrashLogAdapter();
        // Starts the first query while the unresolved tab is selected. The adapter already exists,
        // so the callback can use it even if the result comes back at once.
        loadUnresolvedLogs();
        unresolvedAdapter.setOnItemActionListener(new CrashLogAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int pos, CrashLog item) {
                showDetail(item);
            }

            // By the time this runs, the checkbox has already flipped item.resolved. Whichever
            // unresolved tab is in view is then re-queried so the list is rebuilt from the
            // recorder, and then flush is called on the recorder.
            @Override
            public void onResolveToggle(int pos, CrashLog item) {
                // 刷新当前选中的未解决列表
                if (tvUnresolved.isSelected()) {
                    loadUnresolvedLogs();
                } else if (tvAnrUnresolved.isSelected()) {
                    loadAnrUnresolvedLogs();
                }
                CrashRecorder.getInstance().flush();
            }
        });

        resolvedAdapter = new CrashLogAdapter();
        resolvedAdapter.setOnItemActionListener(new CrashLogAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int pos, CrashLog item) {
                showDetail(item);
            }

            // Works like the unresolved listener but for the two resolved tabs; if neither is
            // selected, nothing is reloaded and only flush runs.
            @Override
            public void onResolveToggle(int pos, CrashLog item) {
                // 刷新当前选中的已解决列表
                if (tvResolved.isSelected()) {
                    loadResolvedLogs();
                } else if (tvAnrResolved.isSelected()) {
                    loadAnrResolvedLogs();
                }
                CrashRecorder.getInstance().flush();
            }
        });

    }

    /**
     * Created on first use and reused for every later item; setCrashLog swaps in the log before
     * each show.
     */
    protected CrashLogDialog detailDialog;

    private void showDetail(CrashLog crashLog) {
        if (detailDialog == null) {
            detailDialog = new CrashLogDialog(this);
        }
        detailDialog.setCrashLog(crashLog).show();
    }

    /**
     * Queries unresolved crash records. Of the two flags across the four loads, the first is true
     * only for the resolved tabs and the second is true only for the non-ANR tabs.
     */
    private void loadUnresolvedLogs() {
        CrashRecorder.getInstance().queryRecords(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> logs) {
                // The callback may arrive on any thread, so the adapter and list are touched only
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 检查UI状态，如果当前还是未解决Tab，才更新UI
                        if (tvUnresolved.isSelected() && logs != null) {
                            unresolvedAdapter.setLogs(logs);
                            recyclerView.setAdapter(unresolvedAdapter);
                        }
                    }
                });
            }
        }, false, true);
    }

    private void loadResolvedLogs() {
        CrashRecorder.getInstance().queryRecords(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 检查UI状态，如果当前还是已解决Tab，才更新UI
                        if (tvResolved.isSelected() && logs != null) {
                            resolvedAdapter.setLogs(logs);
                            recyclerView.setAdapter(resolvedAdapter);
                        }
                    }
                });
            }
        }, true, true);
    }

    private void loadAnrUnresolvedLogs() {
        CrashRecorder.getInstance().queryRecords(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 检查UI状态，如果当前还是ANR未解决Tab，才更新UI
                        if (tvAnrUnresolved.isSelected() && logs != null) {
                            // Because the two unresolved tabs share this adapter, each load
                            // overwrites the other's rows and only the selected tab's data is
                            // kept.
                            unresolvedAdapter.setLogs(logs); // 复用同一个adapter
                            recyclerView.setAdapter(unresolvedAdapter);
                        }
                    }
                });
            }
        }, false, false);
    }

    private void loadAnrResolvedLogs() {
        CrashRecorder.getInstance().queryRecords(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 检查UI状态，如果当前还是ANR已解决Tab，才更新UI
                        if (tvAnrResolved.isSelected() && logs != null) {
                            resolvedAdapter.setLogs(logs); // 复用同一个adapter
                            recyclerView.setAdapter(resolvedAdapter);
                        }
                    }
                });
            }
        }, true, false);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the activity is destroyed so the dialog window does
        // not outlive it.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        super.onDestroy();
    }
}
