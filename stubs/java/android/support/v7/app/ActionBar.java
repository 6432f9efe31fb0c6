package android.support.v7.app;

import android.view.View;

/**
 * Stand-in for appcompat-v7's ActionBar, which no registry here serves: only the members the app
 * calls, each handed on to the framework action bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    /**
     * Appcompat's ActionBar is abstract; this stub is a concrete wrapper.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        bar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }
}
