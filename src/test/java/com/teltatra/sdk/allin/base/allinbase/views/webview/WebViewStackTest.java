/*
 * Robolectric tests that drive an AllinWebView and its containers through the shadow WebView. A
 * page "navigates" by handing a built request to the WebViewClient the view installed, and
 * listeners, observers and bridges append strings to the shared events list. Each test compares
 * that list in full, so both order and count matter. Work that the code posts runs only after idle
 * or idleFor drains the main looper. tearDown undoes the container type and the frame views,
 * because the manager and the frame view manager are singletons that outlive a test.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.DeviceUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.SharedDataManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.SendDataToJSBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewLayoutParams;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewConfigHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.BridgeObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewDownloadListenerProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.WebViewMediator;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewStackTest {
    /**
     * Singleton shared by every test, so a global container type set in one test would leak into
     * the next unless tearDown resets it.
     */
    private final AllinWebViewManager manager = AllinWebViewManager.getInstance();
    /**
     * Every listener, observer and bridge callback in this class appends here, and the tests
     * assert the exact sequence.
     */
    private final List<String> events = new ArrayList<>();
    private Activity game;
    private AllinWebView view;

    /** A styled page as a style makes one: the mediator's web view, shown as it is. */
    static class Page extends WebViewMediator implements IStyleableWebView {
        /**
         * Kept so that getWebViewConfig returns the same config object that was handed to the
         * mediator.
         */
        final WebViewConfig config;

        Page(Activity activity, WebViewConfig config) {
            super(activity, config);
            this.config = config;
        }

        public WebViewConfig getWebViewConfig() {
            return config;
        }

        /**
         * Returns the AllinWebView wrapper itself, so the parent, root view and layout params
         * checked by the container tests are those of the wrapper.
         */
        public View getView() {
            return getAllinWebView();
        }
    }

    /**
     * Records container lifecycle calls; onBackPressed returns true to consume the back press, so
     * the container is expected to stay open after it.
     */
    private final ContainerObserver containerEvents = new ContainerObserver() {
        public void onWebViewAttached(View parent, AllinWebView allinWebView) {
            events.add("attached");
        }

        public boolean onBackPressed(AllinWebView allinWebView) {
            events.add("back");
            return true;
        }

        public void onFinish() {
            events.add("finish");
        }

        public void onContainerDestroy() {
            events.add("destroy");
        }
    };

    @Before
    public void setUp() {
        // Hands the base manager the application context before any view or utility below is
        // built.
        AllinBaseManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it has a window and
        // decor view for view containers to attach to.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AllinWebView(game);
        view.setLoadUrlCompletedListener(v -> events.add("completed"));
        view.setCloseContainerListener(() -> events.add("close"));
        // The visibility arrives as an int, so "closeBtn 0" in later expectations means
        // View.VISIBLE.
        view.setCloseButtonVisibilityListener(visibility -> events.add("closeBtn " + visibility));
        view.setRefreshTitleListener(title -> events.add("title " + title));
        // Only timeout and reload are recorded here; tests add further observers when they need
        // other callbacks.
        view.addWebViewObserver(new WebViewObserver() {
            public void onTimeout(int errorCode, String description) {
                events.add("timeout " + errorCode);
            }

            public void onReload() {
                events.add("reload");
            }
        });
    }

    @After
    public void tearDown() {
        manager.setGlobalContainerType(ContainerType.ACTIVITY);
        KwaiFrameViewManager.getInstance().removeAllViews();
        // Lets any removal the frame view manager posted run before the next test starts.
        idle();
    }

    @Test
    public void openWebViewInActivityContainerByPageType() {
        // The page asks for an ACTIVITY container while the global type is then set to VIEW, so a
        // started activity shows that the page's own type wins.
        Page page = new Page(game, new WebViewConfig().setUrl("https://a.example/a")
                .setContainerType(ContainerType.ACTIVITY).setContainerObserver(containerEvents));
        manager.setGlobalContainerType(ContainerType.VIEW);
        manager.openWebView(game, page);
        idle();
        // The intent carries only an id; the manager keeps the page registered under it until the
        // container is destroyed.
        Intent intent = shadowOf(game).getNextStartedActivity();
        String id = intent.getStringExtra("styled_webview_id");
        assertSame(page, manager.getStyleableWebView(id));

        // The container activity looks the page up by that id and hosts its view in its own
        // window.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        ContainerActivity container = controller.get();
        assertSame(container.getWindow().getDecorView(), page.getView().getRootView());
        assertEquals(WebConstants.DEFAULT_ORIENTATION, container.getRequestedOrientation());
        // the web view's dialogs take the container's activity
        assertSame(container, ((MutableContextWrapper) page.getAllinWebView().getWebView().getContext()).getBaseContext());
        // containerEvents consumes the back press, so "back" is recorded and the activity keeps
        // running.
        container.onBackPressed();
        assertFalse(container.isFinishing());
        // The closeWebView bridge is what finishes the container here.
        assertTrue(navigate(page.getAllinWebView().getWebView(), "jsbridge://closeWebView"));
        assertTrue(container.isFinishing());
        // Destroying the container records "destroy", drops the id from the registry and destroys
        // the underlying WebView, as the last three asserts check.
        controller.destroy();
        assertEquals(Arrays.asList("attached", "back", "finish", "destroy"), events);
        assertNull(manager.getStyleableWebView(id));
        assertTrue(shadowOf(page.getAllinWebView().getWebView()).wasDestroyCalled());
    }

    @Test
    public void openWebViewInViewContainerByGlobalType() {
        // No container type on the page, so the global VIEW type applies.
        Page page = new Page(game, new WebViewConfig().setUrl("https://a.example/v").setContainerObserver(containerEvents)
                .setBackgroundColorEnabled(false)
                .setWebViewLayoutParams(new WebViewLayoutParams().setWidthPercent(50).setMarginLeftPercent(25)));
        manager.setGlobalContainerType(ContainerType.VIEW);
        manager.openWebView(game, page);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(KwaiFrameViewManager.getInstance().getTopView() instanceof ContainerFrameView);
        // A view container adds the page straight into the host activity's decor view, and no
        // activity is started.
        assertSame(game.getWindow().getDecorView(), page.getView().getParent());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) page.getView().getLayoutParams();
        assertEquals(DeviceUtil.getCurrentScreenWidth() / 2, params.width);
        assertEquals(DeviceUtil.getCurrentScreenWidth() / 4, params.leftMargin);

        // The finish bridge removes the view only once the looper has run, and no "back" is
        // expected since none was pressed.
        assertTrue(navigate(page.getAllinWebView().getWebView(), "jsbridge://finish"));
        idle();
        assertNull(page.getView().getParent());
        assertEquals(Arrays.asList("attached", "finish", "destroy"), events);
    }

    @Test
    public void mediatorAppliesConfig() throws Exception {
        WebViewConfig config = new WebViewConfig().setUrl("https://a.example/m")
                .addBridge(new SendDataToJSBridge("getGameInfo", Collections.singletonMap("game", "g1")))
                .addBridgeParameters("getGameInfo", Collections.<String, Object>singletonMap("zone", "z9"))
                .addCookies(Collections.singletonMap("token", "t1"))
                .setTimeoutMillis(2000)
                .setProgressBarVisible(false)
                .setDownloadListener(new WebViewDownloadListenerProxy() {
                    public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                        events.add("download " + url);
                    }
                });
        config.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Expected back as the text zoom of the WebView settings.
        config.setDefaultText(120);
        AllinWebView page = new Page(game, config).getAllinWebView();
        WebView web = page.getWebView();

        // The loaded URL gets the language query appended even though the config URL had no query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://a.example/m?allin_sdk_language="));
        assertTrue(CookieManager.getInstance().getCookie("https://a.example/m").contains("token=t1"));
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        assertEquals(120, web.getSettings().getTextZoom());
        // Mixed content is expected to be blocked although this config never sets it.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The callback query names the JavaScript function the bridge reply is wrapped in.
        assertTrue(navigate(web, "jsbridge://getGameInfo?callback=onInfo"));
        idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the "javascript:onInfo(" prefix and the closing ")" to leave the JSON payload.
        JSONObject data = new JSONObject(js.substring("javascript:onInfo(".length(), js.length() - 1));
        assertEquals("g1", data.getString("game"));
        assertEquals("z9", data.getString("zone"));
        // The shadow's download listener is expected to reach the proxy set in the config, so
        // exactly one download event is recorded.
        shadowOf(web).getDownloadListener().onDownloadStart("https://a.example/f.apk", "", "", "", 1);
        assertEquals(Collections.singletonList("download https://a.example/f.apk"), events);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50); // the bar stays hidden
        // The progress bar is expected as the first child of the wrapper's first child.
        assertEquals(View.GONE, ((ViewGroup) page.getChildAt(0)).getChildAt(0).getVisibility());
        idleFor(2000);
        assertTrue(page.isTimeout());
    }

    @Test
    public void deprecatedOpenWebViewShowsActivityOrFrameView() {
        List<AllinWebView> added = new ArrayList<>();
        // Older builder-based config; setWebViewSize(600, 400) is expected back as the 600 px
        // width of the parent layout.
        AllinWebViewConfig config = new AllinWebViewConfig.Builder().setUrl("https://a.example/old").setTitle("Help")
                .setFixedTitleCloseBtnEnabled(true).setWebViewSize(600, 400).setAddAllinWebViewListener(added::add).build();
        // With the default style this starts AllinWebViewActivity, whose intent carries the
        // config.
        manager.openWebView(game, config);
        idle();
        AllinWebViewActivity activity = Robolectric.buildActivity(AllinWebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The add listener must receive the very AllinWebView the activity created.
        assertSame(activity.getAllinWebView(), added.get(0));
        assertTrue(shadowOf(activity.getAllinWebView().getWebView()).getLastLoadedUrl().startsWith("https://a.example/old?"));
        assertEquals("Help", ((TextView) activity.findViewById(ResUtil.getId(activity, "tv_fixed_title"))).getText());
        assertEquals(600, activity.findViewById(ResUtil.getId(activity, "ll_web_parent_layout")).getLayoutParams().width);
        View close = activity.findViewById(ResUtil.getId(activity, "iv_fixed_close"));
        assertEquals(View.VISIBLE, close.getVisibility());
        // toggleCloseBtn with visible=false hides the fixed close button that
        // setFixedTitleCloseBtnEnabled showed.
        navigate(activity.getAllinWebView().getWebView(), "jsbridge://toggleCloseBtn?visible=false");
        assertEquals(View.GONE, close.getVisibility());

        // With the view style the same config opens an AllinWebFrameView over the game activity
        // instead of starting an activity.
        manager.setWebActivityStyle(ContainerType.VIEW.type);
        manager.openWebView(game, config);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(KwaiFrameViewManager.getInstance().getTopView() instanceof AllinWebFrameView);
        int title = ResUtil.getId(game, "tv_fixed_title");
        assertNotNull(game.findViewById(title));
        // A back press pops the frame view, taking its title view out of the game's view tree.
        KwaiFrameViewManager.getInstance().handleBackPressed();
        idle();
        assertNull(game.findViewById(title));
    }

    @Test
    public void loadUrlWithQueryLaneIdProgressAndHistory() {
        WebView web = view.getWebView();
        // The env is switched to staging only around the load, and the finally restores "online"
        // even if the load throws.
        SharedDataManager.getInstance().putData("allin_sdk_env", "staging");
        MMKVUtils.saveString("allin_sdk_game_config", "allin_sdk_lane_id", "lane 1");
        try {
            view.loadUrl("https://a.example/p?a=1");
        } finally {
            SharedDataManager.getInstance().putData("allin_sdk_env", "online");
        }
        // The existing query a=1 is kept and the extra parameters are joined with "&"; the space
        // in "lane 1" is encoded as "+".
        assertEquals("https://a.example/p?a=1&allin_sdk_language=" + LanguageUtil.getAppLanguage()
                + "&allin_sdk_theme=light&laneId=lane+1", shadowOf(web).getLastLoadedUrl());
        // Full progress followed by 10 s of clock yields only "completed", with no timeout event.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idleFor(10_000);
        assertEquals(Collections.singletonList("completed"), events);

        // Two history entries make going back possible, so handleGoBack returns true and calls
        // goBack once.
        shadowOf(web).pushEntryToHistory("https://a.example/p");
        shadowOf(web).pushEntryToHistory("https://a.example/q");
        assertTrue(view.handleGoBack());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void timeoutPageOnErrorOrTimeoutAndItsReload() throws Exception {
        WebView web = view.getWebView();
        view.loadUrl("https://a.example/p");
        // The timeout page is a second WebView, the wrapper's child at index 1.
        WebView timeoutPage = (WebView) view.getChildAt(1);
        // ERROR_HOST_LOOKUP is -2, which is why "timeout -2" is expected.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://a.example/p"), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        idle();
        assertTrue(view.isTimeout());
        assertTrue(shadowOf(timeoutPage).getLastLoadedUrl().startsWith(WebConstants.URI_TIME_OUT_PAGE + "?allin_sdk_language="));
        assertTrue(new String(game.getAssets().open("web/page_timeout.html").readAllBytes()).contains("'jsbridge://reload'"));

        // Reload calls the main WebView's reload once and hides the timeout page about 100 ms
        // later.
        assertTrue(navigate(timeoutPage, "jsbridge://reload"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        idleFor(100);
        assertEquals(View.GONE, timeoutPage.getVisibility());
        // No progress arrives after the reload, so the timer fires with -8,
        // WebViewClient.ERROR_TIMEOUT.
        idleFor(10_000);
        assertTrue(view.isTimeout());
        // An empty title is recorded before each timeout event.
        assertEquals(Arrays.asList("title ", "timeout -2", "reload", "title ", "timeout -8"), events);
    }

    @Test
    public void defaultBridgesDoTheirWork() {
        List<String> tracked = new ArrayList<>();
        TrackingTemplate tracker = new TrackingTemplate() {
            protected void doTrack(String name, Map<String, Object> params) {
                tracked.add(name + " " + params.get("level") + " " + params.get("allin_plugin_name"));
            }

            public String getTrackingName() {
                return "test";
            }

            public String getTrackingVersion() {
                return "1";
            }
        };
        // init registers the tracker globally; the finally removes it so it cannot collect reports
        // in other tests.
        tracker.init();
        view.loadUrl("https://a.example/p");
        try {
            // actionParams is the URL-encoded JSON {"level":3}; the tracked line expects level 3
            // and the plugin name baseWebView.
            navigate(view.getWebView(), "jsbridge://reportAction?actionName=open_shop&actionParams=%7B%22level%22%3A3%7D");
        } finally {
            TrackingTemplate.getTrackers().remove(tracker);
        }
        assertEquals(Collections.singletonList("open_shop 3 baseWebView"), tracked);
        assertTrue(navigate(view.getWebView(), "jsbridge://closeWebView"));
        // Visible=true is reported as 0, View.VISIBLE.
        assertTrue(navigate(view.getWebView(), "jsbridge://toggleCloseBtn?visible=true"));
        assertEquals(Arrays.asList("close", "closeBtn 0"), events);

        navigate(view.getWebView(), "jsbridge://showToast?code=7&msg=Hi");
        idle();
        // The toast shows the message followed by the code in brackets.
        assertEquals("Hi[7]", ((TextView) game.findViewById(ResUtil.getId(game, "toast_message"))).getText());
        navigate(view.getWebView(), "jsbridge://forwardToSettings");
        assertEquals("package:" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
        navigate(view.getWebView(), "jsbridge://openOutsideBrowser?url=https%3A%2F%2Fexample.org%2Fx");
        assertEquals("https://example.org/x", shadowOf(game).getNextStartedActivity().getDataString());
        // Unlike openOutsideBrowser, openBrowser opens the SDK's own activity, whose config is
        // held by AllinWebViewConfigHolder under the id in the intent.
        navigate(view.getWebView(), "jsbridge://openBrowser?url=https%3A%2F%2Fa.example%2Fhelp");
        idle();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("https://a.example/help", AllinWebViewConfigHolder.getInstance()
                .getWebViewConfig(page.getStringExtra(AllinWebViewActivity.CONFIG_ID_KEY)).getUrl());
        navigate(view.getWebView(), "jsbridge://getDefaultHeaders?callback=onHeaders");
        idle();
        assertTrue(shadowOf(view.getWebView()).getLastEvaluatedJavascript().startsWith("javascript:onHeaders({"));

        // a link took the page to another host: its bridge calls run nothing
        view.getWebView().loadUrl("https://other.example/");
        // The call is still reported as handled, yet the event list is unchanged.
        assertTrue(navigate(view.getWebView(), "jsbridge://closeWebView"));
        assertEquals(Arrays.asList("close", "closeBtn 0"), events);
    }

    @Test
    public void jsToGameAndSetTitle() {
        view.registerBridgeObserver(new BridgeObserver() {
            public void onJsBridgeCalled(String scheme, String bridge) {
                events.add(scheme + "://" + bridge);
            }

            public void onJsToGame(String moduleName, String funcName, JSONObject data) {
                events.add(moduleName + funcName + " " + data.optString("item") + " " + data.optString("count"));
            }
        });
        view.addWebViewObserver(new WebViewObserver() {
            public void onRefreshTitle(String title) {
                events.add("observer title " + title);
            }
        });
        view.loadUrl("https://a.example/shop");
        // For a jsToGame URL the host is the module, the path the function and the query the data;
        // onJsBridgeCalled is recorded before onJsToGame.
        assertTrue(navigate(view.getWebView(), "jsToGame://pay/buy?item=gem&count=2"));
        // setTitle reaches the title listener first and then the observer.
        assertTrue(navigate(view.getWebView(), "com.kwai.game.sdk://setTitle?name=Shop"));
        view.getWebView().loadUrl("https://other.example/");
        // On another host only onJsBridgeCalled is recorded and onJsToGame is not.
        assertTrue(navigate(view.getWebView(), "jsToGame://pay/buy?item=gem&count=9"));
        assertEquals(Arrays.asList("jsToGame://pay", "pay/buy gem 2", "com.kwai.game.sdk://setTitle",
                "title Shop", "observer title Shop", "jsToGame://pay"), events);
    }

    @Test
    public void nestedChromeProxyAsksItsChildren() {
        // The nested proxy has no handler of its own and must pass the request to its child, which
        // grants; "deny" must never appear.
        WebChromeClientProxy nested = new WebChromeClientProxy();
        nested.add(new WebChromeClientProxy() {
            public boolean handlePermissionRequest(PermissionRequest request) {
                request.grant(request.getResources());
                return true;
            }
        });
        view.addWebChromeClient(nested);
        shadowOf(view.getWebView()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://a.example");
            }

            public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                events.add("grant " + resources[0]);
            }

            public void deny() {
                events.add("deny");
            }
        });
        assertEquals(Collections.singletonList("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), events);
    }

    @Test
    public void evaluateJavascriptRunsOnUiThread() throws Exception {
        // Called off the main thread, so the script is posted to the main looper and nothing is
        // evaluated until idle() runs.
        Thread caller = new Thread(() -> view.evaluateJavascript("onData", new JSONObject(Collections.singletonMap("k", "v")), null));
        caller.start();
        caller.join();
        assertNull(shadowOf(view.getWebView()).getLastEvaluatedJavascript());
        idle();
        assertEquals("javascript:onData({\"k\":\"v\"})", shadowOf(view.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void clientsAndObserversFanOutNewestFirst() {
        // Added before b, so b is asked first.
        view.addWebViewClient(client("a", false));
        view.addWebViewClient(client("b", true));
        view.addWebViewObserver(new WebViewObserver() {
            public boolean onInterceptUrlLoading(AllinWebView allinWebView, String url) {
                events.add("observer " + url);
                return true;
            }
        });
        WebView web = view.getWebView();
        // b is newest and takes the url: neither a nor the web view's own handling is asked
        assertTrue(navigate(web, "https://a.example/stop"));
        // Page-finished reaches every child, newest first.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://a.example/p");
        // no child takes these: the web view's own handling loads http(s) and asks the observers for the rest
        assertFalse(navigate(web, "https://a.example/next"));
        // A non-http(s) URL is offered to observers, and this observer takes it.
        assertTrue(navigate(web, "market://details?id=app"));
        assertEquals(Arrays.asList("b", "b finished", "a finished", "b", "a", "b", "a", "observer market://details?id=app"), events);
    }

    private WebViewClientProxy client(String name, boolean takesStop) {
        return new WebViewClientProxy() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                events.add(name);
                return takesStop && "/stop".equals(request.getUrl().getPath());
            }

            public void onPageFinished(WebView view, String url) {
                events.add(name + " finished");
            }
        };
    }

    /** The page navigates to url: the web view asks its client. */
    private static boolean navigate(WebView web, String url) {
        // Goes through whatever client the AllinWebView installed, so the whole proxy chain is
        // exercised.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
    }

    /**
     * Always a main-frame GET with a gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static void idle() {
        // Runs tasks that are already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper clock forward, running delayed tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
