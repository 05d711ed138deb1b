/*
 * Shows a recorded list of HTTP requests as a sortable list, one row per request with its path,
 * full URI, timing, size and status. The static connections list must be filled through
 * setConnections before the activity is created, because onCreate sorts it and reads it right
 * away. The ArrayAdapter wraps that same static list, so each menu choice sorts it in place
 * through sortConnections and then calls notifyDataSetChanged to redraw the rows. sortKey and
 * sortOrder are read both by the comparator and by getView, so the row numbers, offsets and the
 * right-hand metric always follow the current sort.
 */
package com.torletro.beautycircle.controller.activity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UriUtils;

import com.torletro.beautycircle.Intents;
import com.torletro.youcammakeup.utility.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ConnectionHistoryActivity extends BaseActivity {
    private static final String TAG = "ConnectionHistoryActivity";

    /**
     * Sort keys passed to sortConnections; the same value is kept in sortKey and picks which
     * metric getView shows in the duration column.
     */
    public static final int REQUEST_TIME_SORT = 0;
    public static final int RESPONSE_TIME_SORT = 1;
    public static final int REQUEST_SIZE_SORT = 2;
    public static final int RESPONSE_SIZE_SORT = 3;
    public static final int RESPONSE_DURATION_SORT = 4;
    public static final int URI_NAME_SORT = 5;

    /**
     * Static so the list can be filled before the activity starts; setConnections replaces it with
     * a copy, and sorting then reorders that copy in place.
     */
    public static ArrayList<HttpRequestLog> connections = null;
    /**
     * Epoch milliseconds used as the zero point for the "launch: +N ms" offsets; zero means not
     * yet known and is filled in onCreate.
     */
    public static long launchTime = 0;

    public int sortKey = REQUEST_TIME_SORT;
    /**
     * Multiplies every comparator result, so flipping it between 1 and -1 reverses any sort key
     * without a second comparator.
     */
    public int sortOrder = 1; // 1: ascending -1 descending
    public ArrayAdapter<HttpRequestLog> adapter;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View rootView, @NonNull androidx.core.graphics.Insets initialState, @NonNull WindowInsetsCompat insets) {
        // The root keeps the top and side insets while the bottom inset goes to the list as
        // padding, so the last rows can scroll clear of the navigation bar; returning CONSUMED
        // keeps child views from applying the insets again.
        rootView.setPadding(initialState.left, initialState.top, initialState.right, 0);
        View list = findViewById(R.id.bc_log_browser_list_view);
        list.setPadding(0, 0, 0, initialState.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bc_activity_connection_history);

        defaultBehaviorEnabled = false;

        setTitle("Sort by Request Time");

        // Sorting by request time in ascending order first puts the earliest request at index 0,
        // which the launch-time fallback below relies on.
        sortConnections(REQUEST_TIME_SORT);

        // When no launch time was given, the earliest request's start time is used, so the first
        // row then shows an offset of +0 ms.
        if (launchTime == 0 && !connections.isEmpty()) {
            HttpRequestLog request = connections.get(0);
            if (request != null) {
                launchTime = request.startTime;
            }
        }

        ListView list = findViewById(R.id.bc_log_browser_list_view);
        adapter = new ArrayAdapter<HttpRequestLog>(this, R.layout.bc_view_item_connection, connections) {
            @Override
            public View getView(int position, View itemView, ViewGroup parent) {
                if (itemView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a non-null root attaches the row to that new LinearLayout and
                    // returns the LinearLayout, so itemView is the wrapper and the findViewById
                    // calls below search inside it.
                    itemView = inflater.inflate(R.layout.bc_view_item_connection, new LinearLayout(getContext()));
                }

                final HttpRequestLog requestLog = getItem(position);
                if (requestLog != null) {
                    TextView num = itemView.findViewById(R.id.connection_number);
                    if (num != null) {
                        // The number shows the row's place in ascending order whatever the current
                        // direction. For example, with 10 rows sorted descending, position 0 shows
                        // #10; an asterisk is added when priority is nonzero.
                        if (getSortOrder() > 0) {
                            num.setText("#" + (position + 1) + (requestLog.priority==0?"":"*"));
                        } else {
                            num.setText("#" + (getConnections().size() - position) + (requestLog.priority==0?"":"*"));
                        }
                    }

                    // Background color marks the server host of the request
                    View connectionItem = itemView.findViewById(R.id.connection_item);
                    // A null host skips this block, so the background is not set for that row.
                    if (connectionItem != null && requestLog.uri.getHost() != null) {
                        if (requestLog.uri.getHost().startsWith("live-")) {
                            connectionItem.setBackgroundResource(R.drawable.bc_general_radius_lite_blue_background_no_border);
                        } else if (requestLog.uri.getHost().startsWith("app")) {
                            connectionItem.setBackgroundResource(R.drawable.bc_general_radius_lite_yellow_background_no_border);
                        } else {
                            connectionItem.setBackgroundResource(R.drawable.bc_general_radius_white_background_no_border);
                        }
                    }

                    TextView textView = itemView.findViewById(R.id.connection_path);
                    if (textView != null) {
                        textView.setText(requestLog.uri.getPath());
                    }

                    textView = itemView.findViewById(R.id.connection_uri);
                    if (textView != null) {
                        textView.setText(requestLog.uri.toString());
                    }

                    textView = itemView.findViewById(R.id.connection_info);
                    if (textView != null) {
                        if (requestLog.category != null) {
                            // Builds a line such as "[2] <category>, 120 -> 3400 Bytes, n/a":
                            // priority in brackets only when nonzero, then the URI length in
                            // characters, the content length and the label or "n/a".
                            String summary = (requestLog.priority==0?"":("[" + requestLog.priority + "] ")) + requestLog.category + ", " + requestLog.uri.toString().length() + " -> " + requestLog.contentLength + " Bytes" +
                                    ", " + (requestLog.label == null ? "n/a" : requestLog.label);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(summary);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textView = itemView.findViewById(R.id.connection_date);
                    if (textView != null) {
                        if (requestLog.startTime != 0) {
                            Date startDate = new Date(requestLog.startTime);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);

                            // Offsets from launch and from the previous request, only in ascending request time order
                            String launchTimeAppend = "";
                            // The two offsets only make sense when rows run in ascending
                            // request-time order, since the previous row is then the previous
                            // request in time.
                            if (getSortOrder() > 0 && getSortKey() == REQUEST_TIME_SORT) {
                                // Row 0 has no previous row, so its gap is measured from launch
                                // time and both numbers are the same.
                                long prevRequestTime = getLaunchTime();
                                if (position > 0) {
                                    HttpRequestLog prevRequest = getItem(position-1);
                                    if (prevRequest != null) {
                                        prevRequestTime = prevRequest.startTime;
                                    }
                                }
                                // For example, with launch at 1000, the previous request at 1500
                                // and this one at 1800, this appends ", launch: +800 ms (+300 ms)
                                // ".
                                launchTimeAppend = String.format(Locale.US,
                                        ", launch: +%,d ms (+%,d ms) ", requestLog.startTime - getLaunchTime(), requestLog.startTime - prevRequestTime);
                            }
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(formatter.format(startDate) + launchTimeAppend);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textView = itemView.findViewById(R.id.connection_time_stamp);
                    if (textView != null) {
                        // Response time here is always connect plus stream, the same sum the
                        // duration comparator and the duration column use.
                        String timing = String.format(Locale.US, "connect (%,d ms) + stream (%,d ms) = resp.(%,d ms)",
                                requestLog.connectTime, requestLog.streamTime, (requestLog.connectTime + requestLog.streamTime));
                        textView.setText(timing);
                    }

                    View view = itemView.findViewById(R.id.cache_info);
                    if (view != null) {
                        // Only the two exact label strings show the cache marker, with one
                        // background for a plain cached 200 and another for a conditional 304.
                        if (requestLog.label != null && (requestLog.label.equals("CACHE 200") || requestLog.label.equals("CONDITIONAL_CACHE 304"))) {
                            view.setVisibility(View.VISIBLE);
                            if (requestLog.label.equals("CACHE 200")) {
                                view.setBackgroundResource(R.drawable.bc_general_radius_connect_cache_background);
                            } else {
                                view.setBackgroundResource(R.drawable.bc_general_radius_connect_post_background);
                            }
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }

                    textView = itemView.findViewById(R.id.connection_response);
                    if (textView != null) {
                        String status = "";
                        textView.setVisibility(View.VISIBLE);

                        // A nonzero retries value takes precedence over the response code: known
                        // NetTask error codes get short labels (TO, BC, CC) and any other value is
                        // shown as a number on the failure background.
                        if (requestLog.retries != 0) {
                            if (requestLog.retries == NetTask.ErrorCode.TIMEOUT.getCode()) {
                                status = "TO";
                            } else if (requestLog.retries == NetTask.ErrorCode.BAD_REQUEST.getCode()) {
                                status = "BR";
                            } else if (requestLog.retries == NetTask.ErrorCode.CONNECT_CANCELLED.getCode()) {
                                status = "CC";
                            } else {
                                status = String.format("%d", requestLog.retries);
                            }
                            textView.setBackgroundResource(R.drawable.bc_general_radius_connect_fail_background);
                        } else if (requestLog.responseCode == 0 && !requestLog.finished) {
                            status = "WAIT";
                            textView.setBackgroundResource(R.drawable.bc_general_radius_connect_wait_background);

                        } else {
                            // A response code of -1 is shown as BAD; any other code is shown as a
                            // number, and only 200 gets the success background.
                            if (requestLog.responseCode == -1) {
                                status = "BAD";
                            } else {
                                status = String.format(Locale.US, "%d", requestLog.responseCode);
                            }

                            if (requestLog.responseCode == 200) {
                                textView.setBackgroundResource(R.drawable.bc_general_radius_connect_success_background);
                            } else {
                                textView.setBackgroundResource(R.drawable.bc_general_radius_connect_fail_background);
                            }
                        }

                        textView.setText(status);
                    }

                    view = itemView.findViewById(R.id.connection_leftpanel);
                    if (view != null) {
                        // The log is stored on the view as its tag so the shared click handler can
                        // find which request was tapped without capturing position.
                        view.setTag(requestLog);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpRequestLog log = (HttpRequestLog) v.getTag();
                                ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null, log.uri.toString());
                                clipMgr.setPrimaryClip(clip);
                                ToastUtils.show("Copy DeepLink to Clipboard: " + log.uri);
                            }
                        });
                    }

                    textView = itemView.findViewById(R.id.connection_duration);
                    if (textView != null) {
                        // Rows are reused, so the highlight is cleared first; otherwise a yellow
                        // background from an earlier row could remain.
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        String metric;
                        switch (getSortKey()) {
                            // The request "size" is the URI's character count, labelled as bytes;
                            // anything longer than 500 is highlighted.
                            case REQUEST_SIZE_SORT:
                                metric = String.format(Locale.US, " %,d Bytes ", requestLog.uri.toString().length());
                                textView.setText(metric);
                                if (requestLog.uri.toString().length() > 500) {
                                    textView.setBackgroundColor(Color.YELLOW);
                                }
                                break;
                            case RESPONSE_SIZE_SORT:
                                metric = String.format(Locale.US, " %,d Bytes ", requestLog.contentLength);
                                textView.setText(metric);
                                if (requestLog.contentLength > 1000) {
                                    textView.setBackgroundColor(Color.YELLOW);
                                }
                                break;
                            case REQUEST_TIME_SORT:
                            case RESPONSE_TIME_SORT:
                            // Response duration and path-name sorts also land here and show the
                            // connect plus stream total, highlighted above 3000 ms; a connectTime
                            // of -1 is shown as BAD instead of a sum.
                            default:
                                if (requestLog.connectTime == -1) {
                                    metric = "BAD";
                                    textView.setText(metric);
                                } else {
                                    long responseTime = requestLog.connectTime + requestLog.streamTime;
                                    metric = String.format(Locale.US, " %,d ms ", responseTime);
                                    textView.setText(metric);
                                    if (responseTime > 3000) {
                                        textView.setBackgroundColor(Color.YELLOW);
                                    }
                                }
                                break;
                        }
                    }

                    view = itemView.findViewById(R.id.launch_by_web);
                    if (view != null) {
                        // Shares one listener across all rows; it reads the request back from the
                        // tag.
                        view.setTag(requestLog);
                        view.setOnClickListener(linkClickListener);
                    }
                }

                return itemView;
            }
        };

        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        // Scrolls to the last row, which under the default ascending request-time order is the
        // most recent request.
        list.setSelection(list.getCount()-1);
    }

    /** The top bar's right button (its onClick in the layout) calls this. */
    public void onRightBtnClick(View view) {
        showMoreOption(view);
    }

    /**
     * Builds a fresh popup on each open, so the Ascending check mark always reflects the current
     * sortOrder.
     */
    public void showMoreOption(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();

        // Each sort choice re-sorts the shared list with the current direction, asks the adapter
        // to redraw and updates the title to match.
        menu.add("Request Time").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(REQUEST_TIME_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Request Time");
                return true;
            }
        });
        menu.add("Response Time").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(RESPONSE_TIME_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Response Time");
                return true;
            }
        });
        menu.add("Request Size").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(REQUEST_SIZE_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Request Size");
                return true;
            }
        });
        menu.add("Response Size").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(RESPONSE_SIZE_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Response Size");
                return true;
            }
        });
        menu.add("Response Duration").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(RESPONSE_DURATION_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Response Duration");
                return true;
            }
        });
        menu.add("Path Name").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(URI_NAME_SORT);
                adapter.notifyDataSetChanged();
                setTitle("Sort by Path Name");
                return true;
            }
        });
        // Toggling flips the sign of sortOrder and re-sorts by the current key; the title is left
        // as it was because the key does not change.
        menu.add("Ascending").setCheckable(true).setChecked(sortOrder > 0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setSortOrder(getSortOrder() * -1);
                sortBy(getSortKey());
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Opens a dialog listing the request's path and its query parameters, with a button to copy
     * the full URI.
     */
    public final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final HttpRequestLog request = (HttpRequestLog) view.getTag();
            if (request == null || request.uri == null) {
                return;
            }

            Map<String, String> queryMap = null;
            try {
                // If the URI cannot be parsed as a URL, the error is logged and queryMap stays
                // null, so the dialog shows only the path.
                queryMap = UriUtils.parseQuery(new URL(request.uri.toString()));
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                Log.errorWithThrowable(TAG, "onLogFileItemClick", e);
            }

            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(ConnectionHistoryActivity.this, android.app.AlertDialog.THEME_HOLO_DARK);

            String message = "<br><b>" + request.uri.getPath() + "</b><br><small>";
            if (queryMap != null) {
                // Copying into a TreeMap lists the parameters in alphabetical key order whatever
                // order they had in the URI.
                Map<String, String> sortedQuery = new TreeMap<>(queryMap);
                for (Map.Entry<String, String> entry : sortedQuery.entrySet()) {
                    String value = entry.getValue();
                    // Null and empty values get visible placeholders so they can be told apart
                    // from each other in the dialog.
                    if (value == null) {
                        message += String.format("<br>%s = <font color=\"#00ff00\">&lt;null&gt;</font>", entry.getKey());
                    } else if (value.length() == 0) {
                        message += String.format("<br>%s = <font color=\"#00ff00\">&lt;empty&gt;</font>", entry.getKey());
                    } else {
                        message += String.format("<br>%s = <font color=\"#00ff00\">%s</font>", entry.getKey(), value);
                    }
                }
            }
            message += "</small>";
            builder.setMessage(StringUtils.fromHtml(message));


            // The URI string is captured here because the dialog's Copy button runs later, after
            // this method has returned.
            final String url = request.uri.toString();
            builder.setPositiveButton("Ok", null);
            builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, url);
                    clipMgr.setPrimaryClip(clip);
                    ToastUtils.show("Copy Link to Clipboard: " + url);
                }
            });

            builder.show();
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row outside its left panel and link views hands that row's uri to
            // Intents.handleActionUrl with two fixed source strings.
            final HttpRequestLog request = (HttpRequestLog) parent.getItemAtPosition(position);
            Intents.handleActionUrl(ConnectionHistoryActivity.this, request.uri, "BeautyCircle", "connection_history");
        }
    };

    /**
     * Sorts the static list in place and records the key, so getView and the menu's Ascending
     * toggle know which sort is active; callers must call notifyDataSetChanged afterwards to
     * redraw.
     */
    public final void sortConnections(final int key) {
        Collections.sort(connections, new Comparator<HttpRequestLog>() {
            @Override
            public int compare(HttpRequestLog lhs, HttpRequestLog rhs) {
                switch (key) {
                	case RESPONSE_TIME_SORT:
                        // Orders by when the response ended, that is start time plus connect and
                        // stream time.
                        return (int) (lhs.startTime + lhs.connectTime + lhs.streamTime - rhs.startTime - rhs.connectTime - rhs.streamTime) * getSortOrder();
                    case REQUEST_SIZE_SORT:
                        // Orders by URI length in characters, the same number shown as the request
                        // size.
                        return (lhs.uri.toString().length() - rhs.uri.toString().length()) * getSortOrder();
                    case RESPONSE_SIZE_SORT:
                    	return (int) (lhs.contentLength - rhs.contentLength) * getSortOrder();
                    case RESPONSE_DURATION_SORT:
                    	return (int) (lhs.connectTime + lhs.streamTime - rhs.connectTime - rhs.streamTime) * getSortOrder();
                    case URI_NAME_SORT:
                        // Shorter paths come first in ascending order; for example "/a/b" (4
                        // characters) sorts before "/abc/d" (6). For equal lengths, identical URIs
                        // are ordered by start time and different ones by the URI's own compareTo.
                        if (lhs.uri != null && lhs.uri.getPath() != null && rhs.uri != null && rhs.uri.getPath() != null) {
                            if (lhs.uri.getPath().length() == rhs.uri.getPath().length()) {
                                if (lhs.uri.equals(rhs.uri)) {
                                    return (int) ((lhs.startTime - rhs.startTime) * getSortOrder());
                                } else {
                                    return lhs.uri.compareTo(rhs.uri) * getSortOrder();
                                }
                            } else {
                                return (lhs.uri.getPath().length() - rhs.uri.getPath().length()) * getSortOrder();
                            }
                        } else if (lhs.uri != null && lhs.uri.getPath() != null) {
                            return 1;
                        } else {
                            return -1;
                        }
                    case REQUEST_TIME_SORT:
                    default:
                    	return (int) (lhs.startTime - rhs.startTime) * getSortOrder();
                }
            }
        });

        // Set after sorting, so getView sees the new key on the redraw that follows.
        sortKey = key;
    }

    /**
     * Copies the given list into a new ArrayList, so later in-place sorting here does not reorder
     * the caller's list.
     */
    public static void setConnections(final List<HttpRequestLog> c) {
        connections = new ArrayList<HttpRequestLog>();
        connections.addAll(c);
    }

    /**
     * Sets the launch time for the offsets; a value left at zero is replaced in onCreate by the
     * earliest request's start time.
     */
    public static void setLaunchTime(long t) {
        launchTime = t;
    }

    public static ArrayList<HttpRequestLog> getConnections() {
        return connections;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    /**
     * Thin wrapper used by the menu handlers, which sort the same list in the same way as
     * onCreate.
     */
    private void sortBy(final int key) {
        sortConnections(key);
    }

    private int getSortKey() {
        return sortKey;
    }

    private int getSortOrder() {
        return sortOrder;
    }

    private void setSortOrder(int order) {
        sortOrder = order;
    }

}
