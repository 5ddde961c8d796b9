/*
 * Runs WebViewWrapper over the activity's LoLayout with callback id 9. show adds a WebView as the
 * layout's second child and hide removes it, and setBounds places it by margins and size. Page
 * events, cookies, scroll position, back history, rendering to a bitmap and JavaScript are checked
 * through the WebView shadow, CookieManager and EngineLog.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * A web view over the engine's view, as the engine drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewWrapperTest {

    @Test
    public void webViewIsShownPlacedLoadedAndHidden() {
        LoActivity activity = Robolectric.buildActivity(LoActivity.class).setup().get();
        WebViewWrapper wrapper = new WebViewWrapper(activity.getView().getBridge(), 9);
        LoLayout layout = activity.getLayout();

        wrapper.show();
        // The engine's view is child 0, so the WebView is child 1.
        assertEquals(2, layout.getChildCount());
        WebView wv = (WebView) layout.getChildAt(1);
        // Left 10 and top 20 become margins, and width 100 and height 50 the measured size.
        wrapper.setBounds(10, 20, 100, 50);
        // The next frame lays the layout out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wv.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(100, wv.getMeasuredWidth());
        assertEquals(50, wv.getMeasuredHeight());

        String url = "https://localhost/flights";
        wrapper.openUrl(url);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        wrapper.setCookie(url, "lang", "et");
        // CookieManager holds the cookie under the URL.
        assertEquals("lang=et", CookieManager.getInstance().getCookie(url));
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        // onPageFinished hands the engine the page's cookies.
        EngineLog.await("callback 9 [onPageFinished, lang=et]");
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url + "/1");
        // A followed link goes to the engine with the new URL, null and the cookies.
        EngineLog.await("callback 9 [onLoadPage, " + url + "/1, null, lang=et]");
        wrapper.removeCookie(url, "lang");
        // Robolectric's cookie store reads only a capitalised "Expires", so the expired cookie
        // stays there, emptied.
        assertEquals("lang=", CookieManager.getInstance().getCookie(url));
        wrapper.setCookie(url, "lang", "en");
        wrapper.removeAllCookies();
        // removeAllCookies leaves nothing for the URL, so getCookie gives null.
        assertNull(CookieManager.getInstance().getCookie(url));

        wrapper.setScrollPosition(5, 6);
        wrapper.beginGetScrollPosition();
        // The scroll position comes back as doubles through a callback, not as a return value.
        EngineLog.await("callback 9 [onGetPositionResponse, 5.0, 6.0]");
        shadowOf(wv).setCanGoBack(true);
        wrapper.beginCanGoBack();
        EngineLog.await("callback 9 [onCanGoBackResponse, true]");

        // Robolectric's WebView takes no frame from its layout (its provider drops setFrame), so
        // the test gives it the size that the layout measured.
        ReflectionHelpers.setField(View.class, wv, "mRight", wv.getMeasuredWidth());
        ReflectionHelpers.setField(View.class, wv, "mBottom", wv.getMeasuredHeight());
        wrapper.render();
        EngineLog.await("callback 9 [onRenderFinished]");
        // The bitmap is handed over once: the first read is 100 px wide and the second gives null.
        assertEquals(100, wrapper.getRenderBitmap().getWidth());
        assertNull(wrapper.getRenderBitmap());

        wrapper.runJavaScript("go()");
        // runJavaScript loads the code as a javascript: URL.
        assertEquals("javascript:go()", shadowOf(wv).getLastLoadedUrl());

        wrapper.hide();
        // Only the engine's view is left.
        assertEquals(1, layout.getChildCount());
    }
}
