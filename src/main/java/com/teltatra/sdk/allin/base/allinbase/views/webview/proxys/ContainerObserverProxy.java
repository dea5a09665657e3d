/*
 * Fans out container lifecycle events to a list of ContainerObserver children, so several
 * observers can share one container hook. Each void event first runs the inherited
 * ContainerObserver behaviour and then calls every registered child, from the last added to the
 * first. onBackPressed is the exception: it asks the children before the base class and stops at
 * the first one that consumes the press. Children are registered with add and unregistered with
 * remove, and the list is the only state.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;

import java.util.ArrayList;
import java.util.List;

public class ContainerObserverProxy extends ContainerObserver {

    /**
     * Holds observers in registration order, and dispatch walks it backwards so the newest
     * observer hears each event first. Duplicates are kept, so an observer added twice is called
     * twice per event.
     */
    private List<ContainerObserver> mContainerObserverList = new ArrayList<>();

    public void add(ContainerObserver containerObserver) {
        // Null is ignored, so add never puts a null into the list, and the null checks during
        // dispatch are a second guard.
        if (containerObserver == null) {
            return;
        }
        mContainerObserverList.add(containerObserver);
    }

    public void remove(ContainerObserver containerObserver) {
        // Removes only the first matching entry, so an observer that was added twice stays
        // registered once.
        mContainerObserverList.remove(containerObserver);
    }

    @Override
    public void onWebViewAttached(View parent, AllinWebView allinWebView) {
        super.onWebViewAttached(parent, allinWebView);
        // Because the walk counts down from the last index, an observer that removes itself during
        // its callback does not cause the next observer to be skipped.
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onWebViewAttached(parent, allinWebView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public boolean onBackPressed(AllinWebView allinWebView) {
        // The newest observer that returns true consumes the press, and older observers and the
        // base class are then not asked. Example: with A then B added, B is asked first. If B
        // returns false, A is asked, and if A also returns false the result comes from super.
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null && containerObserver.onBackPressed(allinWebView)) {
                return true;
            }
        }
        return super.onBackPressed(allinWebView);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onFinish();
            }
        }
    }

    @Override
    public void onContainerDestroy() {
        super.onContainerDestroy();
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onContainerDestroy();
            }
        }
    }

    @Override
    public void onKeyBoardStatusChange(boolean isOpen) {
        super.onKeyBoardStatusChange(isOpen);
        for (int i = mContainerObserverList.size() - 1; i >= 0; i--) {
            ContainerObserver containerObserver = mContainerObserverList.get(i);
            if (containerObserver != null) {
                containerObserver.onKeyBoardStatusChange(isOpen);
            }
        }
    }
}
