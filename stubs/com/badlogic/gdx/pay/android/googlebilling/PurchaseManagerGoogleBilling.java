// Stand-in for gdx-pay's Google Play Billing backend (com.badlogic.gdx.pay.android.googlebilling), which
// is not served: there is no store here, so nothing can be paid for.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * Installs at once; each configured offer is described by its identifier alone (no store gave a
 * description or a price), a purchase always ends unpaid (cancelled) and a restore finds nothing
 * owned.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
        config = null;
    }

    @Override
    public void purchase(String identifier) {
        if (observer == null)
            throw new GdxPayException("purchase() called before install()");
        if (config.getOffer(identifier) == null)
            observer.handlePurchaseError(new GdxPayException("Unknown product: " + identifier));
        else
            observer.handlePurchaseCanceled();
    }

    @Override
    public void purchaseRestore() {
        if (observer != null)
            observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        Offer offer = config.getOffer(identifier);
        if (offer == null)
            return Information.UNAVAILABLE;
        return new Information(offer.getIdentifier(), "", "");
    }
}
