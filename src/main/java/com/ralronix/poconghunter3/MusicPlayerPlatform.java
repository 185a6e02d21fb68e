/*
 * Receives gdx-pay purchase events and passes install, purchase and restore results on to a
 * PurchaseCallback. Successful events are handed over with Gdx.app.postRunnable, so the callback
 * runs on the libGDX render thread. Errors and cancellations are only logged and never reach the
 * callback.
 */
package com.ralronix.poconghunter3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class MusicPlayerPlatform implements PurchaseObserver {

    public interface PurchaseCallback {
        void onPurchased(String productIdentifier);
        void onInstalled();
    }

    private PurchaseCallback listener;

    public MusicPlayerPlatform(PurchaseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleInstall() {
        Gdx.app.log("PHPurchaseObserver", "IAB handleInstall() ");
        Gdx.app.postRunnable(new Runnable()                     {
            @Override
            public void run () {
                listener.onInstalled();
            }
        });
    }

    @Override
    public void handleInstallError(final Throwable e) {
        Gdx.app.log("PHPurchaseObserver","IAB handleInstallError() : " + e.getMessage());
    }

    /**
     * The transaction is captured for the posted task, and only its identifier reaches the
     * callback.
     */
    @Override
    public void handlePurchase(final Transaction transaction) {
        Gdx.app.postRunnable(new Runnable()                     {
            @Override
            public void run () {
                Gdx.app.log("PHPurchaseObserver", "IAB handlePurchase , trans : " + transaction);
                listener.onPurchased(transaction.getIdentifier());

            }
        });
    }

    @Override
    public void handlePurchaseCanceled() {
        Gdx.app.log("PHPurchaseObserver","IAB handlePurchase Cancelled");
    }

    @Override
    public void handlePurchaseError(final Throwable e) {
        Gdx.app.log("PHPurchaseObserver","IAB handlePurchase Error  : " + e.getMessage());
    }

    /**
     * Posts one task per restored transaction and reports each one through onPurchased, the same
     * way as a fresh purchase; an empty array posts nothing.
     */
    @Override
    public void handleRestore(final Transaction[] transactions) {
        Gdx.app.log("PHPurchaseObserver","IAB restore , num trans : " + transactions.length);
        for (final Transaction transaction : transactions) {
            Gdx.app.postRunnable(new Runnable()           {
                @Override
                public void run () {

                Gdx.app.log("PHPurchaseObserver", "IAB handlePurchase , trans : " + transaction);
                listener.onPurchased(transaction.getIdentifier());
            }
        });
        }
    }

    @Override
    public void handleRestoreError(final Throwable e) {
        Gdx.app.log("PHPurchaseObserver","IAB restore Error : " + e.getMessage());
    }
}
