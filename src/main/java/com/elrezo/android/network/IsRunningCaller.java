package com.elrezo.android.network;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Entity;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;

public class IsRunningCaller extends ServiceCaller {

    private static final String LOG_TAG = "IsRunningCaller";
    private ServiceCaller _caller;
    private Handler _handler;
    private String _accountID;
    private Entity _isCallerAlive;
    private PageOnceApplication _context;
    private int _counter;

    private final static int SLEEP_TIME = 3000;
    private final static int MAX_CONSECUTIVE_RETRIES = 80;

    public IsRunningCaller(PageOnceApplication context,
            Handler handler,
            String accountID,
            Entity isCallerAlive,
            ServiceCaller caller) {
        ClientLog.d(LOG_TAG, "constructor called");
        setContext(context);
        setHandler(handler);
        setAccountID(accountID);
        setCaller(caller);
        setIsCallerAlive(isCallerAlive);
        setCounter(0);
    }

    @Override
    public void success(Object data) {
        String body = (String) data;
        String runningStatus = PlainXmlParser.getElementValue(body, "running-status");
        ClientLog.d(LOG_TAG, "Received running status: (" + runningStatus + ") " + getCounter());

        // If reply is “running”, then call API “is running” again after X
        // seconds
        if ("running".equals(runningStatus)) {
            // limit consecutive times of looping is running
            incrementCount();

            if (getCounter() > MAX_CONSECUTIVE_RETRIES) {
                getCaller()
                        .failure(data,
                                "We are currently experiencing some difficulties with adding/editing this account. Please try again later");
            } else {
                getContext().getAPIManagerInstance().isRunningLoop(getContext(), getHandler(), getAccountID(),
                        getIsCallerAlive(), this, SLEEP_TIME);
            }
        }
        // Else (any other reply) pass the reply on to the caller
        else {
            getCaller().success(data);
        }
    }

    @Override
    public void failure(Object data, String errorDescription) {
        getCaller().failure(data, errorDescription);
    }

    private void incrementCount() {
        int counter = getCounter();
        counter++;
        setCounter(counter);
    }

    private PageOnceApplication getContext() {
        return _context;
    }

    private void setContext(PageOnceApplication context) {
        _context = context;
    }

    private Handler getHandler() {
        return _handler;
    }

    private void setHandler(Handler handler) {
        this._handler = handler;
    }

    private String getAccountID() {
        return _accountID;
    }

    private void setAccountID(String accountID) {
        this._accountID = accountID;
    }

    private ServiceCaller getCaller() {
        return _caller;
    }

    private void setCaller(ServiceCaller caller) {
        this._caller = caller;
    }

    private int getCounter() {
        return _counter;
    }

    private void setCounter(int counter) {
        _counter = counter;
    }

    private Entity getIsCallerAlive() {
        return _isCallerAlive;
    }

    private void setIsCallerAlive(Entity isCallerAlive) {
        _isCallerAlive = isCallerAlive;
    }
}
