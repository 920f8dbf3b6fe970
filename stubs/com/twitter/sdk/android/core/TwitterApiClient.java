// Stand-in for Twitter Kit's TwitterApiClient (not served). The Twitter API cannot be reached
// here: a service call made with the session of the device's Twitter account answers its Callback
// argument with that account's profile (TwitterCore.deviceUser), any other with failure().
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TwitterApiClient {

    private final TwitterSession mSession;

    public TwitterApiClient(TwitterSession session) {
        mSession = session;
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (args != null) {
                    for (Object arg : args) {
                        if (arg instanceof Callback && mSession != null && mSession == TwitterCore.deviceSession && TwitterCore.deviceUser != null) {
                            ((Callback<Object>) arg).success(new Result<Object>(TwitterCore.deviceUser));
                        } else if (arg instanceof Callback) {
                            ((Callback<?>) arg).failure(new TwitterException("The Twitter API is not reachable here"));
                        }
                    }
                }
                return null;
            }
        });
    }
}
