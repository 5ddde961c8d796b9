/*
 * Drives an Android WebView from another thread. Each operation except getRenderBitmap posts its
 * work to the UI thread. Page events and query results return asynchronously through
 * bridge.beginAsyncCallback, with callbackId and an event name. The constructor creates the view
 * in a posted task, so tasks posted later from another thread find wv already set. show and hide
 * attach and detach the view; render snapshots it into bitmap, which getRenderBitmap hands over
 * once.
 */
package com.jalderix.lo;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewWrapper {
	/**
	 * Assigned on the UI thread and used only inside posted Runnables.
	 */
	private WebView wv;
	private final Bridge bridge;
	private final int callbackId;
	private final LoActivity activity;
	/**
	 * Latest snapshot from render. It is guarded by this object's monitor because render writes it
	 * on the UI thread and getRenderBitmap reads it on the caller's thread.
	 */
	private Bitmap bitmap;
	
	public WebViewWrapper(Bridge aBridge, int aCallbackId) {
		bridge = aBridge;
		activity = aBridge.getActivity();
		callbackId = aCallbackId;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				wv = new WebView(activity);
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// The cookie string for the finished URL is sent with the event, or null
						// if there is none.
						String cookie = CookieManager.getInstance().getCookie(url);
						bridge.beginAsyncCallback(callbackId, new Object[] { "onPageFinished", cookie });
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String cookie = CookieManager.getInstance().getCookie(url);
						bridge.beginAsyncCallback(callbackId, new Object[] { "onLoadPage", url, null, cookie });
						// Returning false lets the WebView load the URL itself. The callback only
						// reports the URL, with null in the third slot.
						return false;
					}
				});
				wv.setWebChromeClient(new WebChromeClient());
				// Needed for the javascript: URLs that runJavaScript loads.
				wv.getSettings().setJavaScriptEnabled(true);
				CookieManager.getInstance().setAcceptCookie(true);
			}
		});
	}
	
	public void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.getLayout().addChild(wv);	
				wv.requestFocus(View.FOCUS_DOWN);
				wv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent evt) {
						// Requests focus on each press or release if the view lacks it. Returning
						// false still passes the event on to the WebView.
						switch (evt.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!view.hasFocus()) {
								view.requestFocus();
							}
							break;
						}
						 
						return false;
					}
				});
			}
		});
	}
	
	public void hide() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.getLayout().removeChild(wv);
			}
		});
	}
	
	public void openUrl(final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				wv.loadUrl(url);
			}
		});
	}

	public void goBack() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				wv.goBack();
			}
		});
	}
	
	public void setBounds (final int x, final int y, final int w, final int h) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The activity layout places the view at the given position and size.
				activity.getLayout().setChildBounds(wv, x, y, w, h);
			}
		});
	}
	
	public void setScrollPosition(final int x, final int y) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				wv.setScrollX(x);
				wv.setScrollY(y);
			}
		});
	}
	
	public void beginGetScrollPosition() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Scroll offsets are read on the UI thread and sent as doubles.
				bridge.beginAsyncCallback(	callbackId, 
											new Object[] { "onGetPositionResponse", (double)wv.getScrollX(), (double)wv.getScrollY() });
			}
		});
	}
	
	public void beginCanGoBack() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				bridge.beginAsyncCallback(	callbackId, 
											new Object[] { "onCanGoBackResponse", wv.canGoBack() });
			}
		});
	}
	
	public void render() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The drawing cache is turned on only for this snapshot. It is turned off again
				// after createBitmap has made a bitmap from it.
				wv.setDrawingCacheEnabled(true);
				Bitmap temp = wv.getDrawingCache(false);
				if (temp != null) {
					setBitmap(Bitmap.createBitmap(temp));
				}
				wv.setDrawingCacheEnabled(false);
				// Sent even when no cache bitmap was produced. In that case getRenderBitmap
				// returns any earlier unclaimed snapshot, or null.
				bridge.beginAsyncCallback(callbackId, new Object[] { "onRenderFinished" });
			}
		});
	}
	
	public void stopLoading() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				wv.stopLoading();
			}
		});
	}
	
	/**
	 * Detaches the view, as hide does, then destroys it. The wrapper must not be used after this.
	 */
	public void cleanup() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.getLayout().removeChild(wv);
				wv.destroy();
			}
		});
	}
	
	public void removeAllCookies() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CookieManager.getInstance().removeAllCookie();
			}
		});
	}
	
	public void removeCookie(final String domain, final String name) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// An empty value with a fixed expires attribute replaces the cookie of that name
				// for the domain.
				String cookieString = name + "=;expires=Mon, 17 Oct 2011 10:47:11 UTC;";
				CookieManager.getInstance().setCookie(domain, cookieString);
			}
		});
	}
	public void setCookie(final String domain, final String name, final String value) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Every cookie set here gets the secure attribute.
				String cookieString = name + "=" + value + "; secure";
				CookieManager.getInstance().setCookie(domain, cookieString);
			}
		});
	}
	
	public void runJavaScript(final String javaScript) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Runs the script in the current page as a javascript: URL.
				wv.loadUrl("javascript:" + javaScript);
			}
		});
	}
	
	/**
	 * Hands the snapshot over once. The field is cleared, so a second call returns null until
	 * render runs again.
	 */
	public synchronized Bitmap getRenderBitmap() {
		Bitmap result = bitmap;
		bitmap = null;
		return result;
	}
	
	private synchronized void setBitmap( Bitmap bmp) {
		bitmap = bmp;
	}
}
