/*
 * Hosts the main screen: six fragments share one container and are switched by hiding and showing,
 * while a five-tab bottom bar chooses among them. The message tab adds a three-item indicator
 * whose positions map to fragments 1 to 3 through MESSAGE_FRAGMENTS_OFFSET. The friend tab shows
 * fragment 4, the record tab opens the camera screen, and the me tab shows fragment 5 and opens
 * LoginActivity. On creation it requests /meta, whose data sets UserAccount's main host, its
 * in-China flag and the share settings. It listens on EventBus for LoginEvent to refresh the Me
 * fragment, and in onDestroy unregisters and stops the Volley queue.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FastJsonRequest;
import com.android.volley.toolbox.Volley;
import com.bralalin.event.LoginEvent;
import com.bralalin.fragment.CommentMessageFragment;
import com.bralalin.fragment.CryMessageFragment;
import com.bralalin.fragment.HomeFeedFragment;
import com.bralalin.fragment.MeFragment;
import com.bralalin.fragment.MyFriendFragment;
import com.bralalin.fragment.NoticeMessageFragment;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LocaleUtils;
import com.bralalin.util.LogUtils;
import com.bralalin.util.ShareUtils;
import com.bralalin.util.network.ResponseCallback;
import com.bralalin.view.PageIndicator;
import com.peltanix.data.UserAccount;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainContainerActivity extends FragmentActivity {
    protected RequestQueue requestQueue = null;
    static final int MESSAGE_FRAGMENTS_OFFSET = 1;
    /**
     * 1 + 3 = 4, the slot right after the three message fragments, which holds MyFriendFragment.
     */
    static final int FRIEND_FRAGMENTS_OFFSET = MESSAGE_FRAGMENTS_OFFSET + 3;

    /**
     * The bottom-bar tab shown as selected; the record tab never becomes current.
     */
    View currentTab;
    PageIndicator messageIndicator;
    View friendIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before addGetRequest uses it below.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_main_container);
        initIndicators();
        initFragments();
        initBottomBar();
        // The language parameter is cn when LocaleUtils reports Chinese and en otherwise; errors
        // from this request are ignored.
        addGetRequest("/meta?language=" + (LocaleUtils.getInstance().isChinese() ? "cn" : "en"), new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onReceiveResponse(Object object) {
                LogUtils.d("camera", "meta:" + object);
                Object data = JsonUtils.getObject(object,"data");
                // A missing baseUrl yields an empty main host; a missing local counts as 1, so the
                // account is then treated as in China.
                UserAccount.setMainHost(JsonUtils.getString(data, "baseUrl", ""));
                UserAccount.getInstance().setIsInChina(JsonUtils.getInteger(data,"local",1) == 1);
                ShareUtils.instance().setShareJson(JsonUtils.getObject(object, "data"));
            }
        },null);
        // Registered so the LoginEvent from LoginActivity reaches onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);


    }

    protected void addGetRequest(String path, ResponseCallback callback, Object tag)
    {
        addRequest(Request.Method.GET, path, null, callback, tag);
    }

    protected void addPostRequest(String path, Map<String, Object> params,ResponseCallback callback,Object tag)
    {
        addRequest(Request.Method.POST, path, params, callback, tag);
    }

    protected void addRequest(int method, String path, Map<String, Object> params, ResponseCallback callback, Object tag) {
        // When params are given, fastjson serializes them into a JSON string body; GET requests
        // pass null.
        FastJsonRequest request =  new FastJsonRequest(method, path, (params == null ? null : JSON.toJSONString(params)), callback);
        // A tag is set only when one is given, letting callers cancel their requests as a group.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * Slots: 0 home feed, 1 to 3 cry, comment and notice messages, 4 friends, 5 me.
     */
    Fragment[] fragments;
    /**
     * Index of the visible fragment, kept in step by switchFragmentTo.
     */
    int currentFragmentIndex;

    void initIndicators() {
        messageIndicator = (PageIndicator) findViewById(R.id.messageIndicator);
        messageIndicator.setItems(new int[]{R.string.Cry,R.string.Comment,R.string.Notice});
        messageIndicator.setOnPageIndicatorClickListener(new PageIndicator.OnPageIndicatorClickListener() {
            @Override
            public void onClick(int position, PageIndicator.IndicatorItemView itemView) {
                switchFragmentTo(position + MESSAGE_FRAGMENTS_OFFSET);
            }
        });

        friendIndicator = findViewById(R.id.myFriend_tv);
    }
    void initFragments() {
        fragments = new Fragment[6];
        fragments[0] = new HomeFeedFragment();
        fragments[1] = new CryMessageFragment();
        fragments[2] = new CommentMessageFragment();
        fragments[3] = new NoticeMessageFragment();
        fragments[4] = new MyFriendFragment();
        fragments[5] = new MeFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All six are added hidden and fragment 0 is shown in one transaction, so at first only
        // the home feed is visible and later switches reuse the same instances.
        for(int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.content,fragments[i]);
            transaction.hide(fragments[i]);
        }
        transaction.show(fragments[0]);
        transaction.commit();
        currentFragmentIndex = 0;
    }

    void switchFragmentTo(int index) {
        // Switching to the visible index does nothing; otherwise the old and new fragments change
        // in one commit.
        if (index != currentFragmentIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments[currentFragmentIndex]);
            transaction.show(fragments[index]);
            transaction.commit();
            currentFragmentIndex = index;
        }
    }

    View[] tabs;

    void initBottomBar() {
        View bottomBar = findViewById(R.id.bottom_navi);
        // Tab order is 0 feed, 1 messages, 2 record, 3 friends, 4 me; tab 4 maps to fragment 5
        // because fragments 1 to 3 sit behind the single message tab.
        tabs = new View[5];
        tabs[0] = bottomBar.findViewById(R.id.feed_img);
        tabs[1] = bottomBar.findViewById(R.id.new_img);
        tabs[2] = bottomBar.findViewById(R.id.record_img);
        tabs[3] = bottomBar.findViewById(R.id.friend_img);
        tabs[4] = bottomBar.findViewById(R.id.me_img);
        currentTab = tabs[0];
        currentTab.setSelected(true);
        View.OnClickListener onTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTabTo(v);
            }
        };
        for(int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(onTabClickListener);
        }
    }

    void switchTabTo(View tab) {
        if (currentTab != tab) {
            // The record tab only opens the camera; selection and currentTab stay, so returning
            // leaves the earlier tab active.
            if( tab == tabs[2])
                startCameraActivity();
            else{
                currentTab.setSelected(false);
                tab.setSelected(true);
                if (tab == tabs[1])
                    showMessageFragments();
                else if (tab == tabs[3])
                    showFriendFragments();
                else if (tab == tabs[0]) {
                    switchFragmentTo(0);
                    hideIndicatorLayout();
                }
                else if (tab == tabs[2])
                    ;
                else if( tab == tabs[4]) {
                    switchFragmentTo(5);
                    hideIndicatorLayout();
                    // Opens each time the me tab is chosen from another tab.
                    LoginActivity.launch(this);
                }
                currentTab = tab;
            }
        }
    }

    void showMessageFragments() {
        // Restores the last sub-page; for example, indicator position 2 plus offset 1 selects
        // fragment 3, the notice messages.
        switchFragmentTo(messageIndicator.getCurrentSelectedPosition() + MESSAGE_FRAGMENTS_OFFSET);
        findViewById(R.id.indicator_layout).setVisibility(View.VISIBLE);
        messageIndicator.setVisibility(View.VISIBLE);
        friendIndicator.setVisibility(View.GONE);
    }

    void showFriendFragments() {
        switchFragmentTo(FRIEND_FRAGMENTS_OFFSET);
        findViewById(R.id.indicator_layout).setVisibility(View.VISIBLE);
        messageIndicator.setVisibility(View.GONE);
        friendIndicator.setVisibility(View.VISIBLE);
    }

    void hideIndicatorLayout() {
        findViewById(R.id.indicator_layout).setVisibility(View.GONE);

    }

    public void startCameraActivity() {
        final Intent intent = new Intent(this, CameraCaptureActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
        FastJsonRequest.cancelAllAndStop(requestQueue);
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread; fragments[5] is the
     * MeFragment placed by initFragments, so the cast holds.
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        ((MeFragment)fragments[5]).updateUserInfo();
    }
}
