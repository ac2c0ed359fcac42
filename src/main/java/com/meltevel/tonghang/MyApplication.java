/*
 * Sets up the app's shared services once per process and hands them out through the static
 * instance(), which is null until onCreate has run. onCreate stores the instance and builds the
 * AccountService. It then starts Retrofit, Fresco and Universal Image Loader, and forwards
 * incoming chat messages to RxBus. The login queries all read the account service. The database
 * helper and the city list are built on first use under this object's lock, so callers on
 * different threads share one copy.
 */
package com.meltevel.tonghang;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.utils.RxBus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lidroid.xutils.DbUtils;
import com.meltevel.tonghang.account.AccountService;
import com.meltevel.tonghang.account.AccountServiceImpl;
import com.meltevel.tonghang.entity.City;
import com.meltevel.tonghang.entity.Province;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyApplication extends BaseApplication {
    private static MyApplication instance;
    // posted to from any thread (stores, network callbacks)
    private static final Bus eventBus = new Bus(ThreadEnforcer.ANY);

    private AccountService accountService;
    private DbUtils dbUtils;
    private List<Province> provinces;

    public static MyApplication instance() {
        return instance;
    }

    public static Bus eventBus() {
        return eventBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        accountService = new AccountServiceImpl(this);
        RetrofitUtil.init(this);
        Fresco.initialize(this);
        // Every display that passes no options of its own keeps images in both the memory cache
        // and the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        // 251: new chat messages, as a List<EMMessage> in obj
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Posted on whatever thread the SDK calls back on; a subscriber that touches views
                // has to switch to the main thread itself, as TempletActivity does with observeOn.
                RxBus.getDefault().post(new BaseApplication.Message(251, "new messages", messages));
            }
        });
    }

    public AccountService accountService() {
        return accountService;
    }

    public UserInfo userInfo() {
        return accountService.profile();
    }

    public String userId() {
        return accountService.id();
    }

    public String token() {
        return accountService.token();
    }

    public boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so a stored profile with no token still
        // counts as logged out.
        return userInfo() != null && !TextUtils.isEmpty(token());
    }

    /**
     * Forgets the account, its friends and the IM login.
     */
    public void logout() {
        accountService.logout();
        FriendManager.instance().update(null);
        EMClient.getInstance().logout(true);
    }

    /**
     * The newest last known location of any enabled provider; a Location at 0,0 when there is
     * none (or no permission).
     */
    public Location location() {
        Location best = null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager != null) {
            // getProviders(true) lists only enabled providers. Their last fixes are compared by
            // getTime(), so a network fix newer than a GPS fix is the one returned.
            for (String provider : manager.getProviders(true)) {
                // The try sits inside the loop, so a provider refused for lack of permission is
                // skipped and the remaining providers are still read.
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // no location permission
                }
            }
        }
        // A new Location has latitude and longitude 0, so callers always get an object, never
        // null.
        return best != null ? best : new Location("default");
    }

    public synchronized DbUtils getDbUtils() {
        // Created on the first call; the method is synchronized so that two threads cannot each
        // create one.
        if (dbUtils == null) {
            dbUtils = DbUtils.create(this);
        }
        return dbUtils;
    }

    /**
     * The city's name from the city.json asset, "" when unknown.
     */
    public synchronized String getCityNameById(int cityId) {
        // Parsed once and cached. If reading the asset throws, provinces stays null and the next
        // call tries again.
        if (provinces == null) {
            provinces = JSON.parseArray(readAsset("city.json"), Province.class);
        }
        for (Province province : provinces) {
            // Provinces without a city list are skipped, and the first city whose id matches is
            // returned.
            if (province.getCities() == null) {
                continue;
            }
            for (City city : province.getCities()) {
                if (city.getId() == cityId) {
                    return city.getName();
                }
            }
        }
        return "";
    }

    private String readAsset(String name) {
        try {
            InputStream in = getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // All bytes are gathered before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes whole.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Rethrown as an unchecked exception carrying the asset name, so callers need no try
            // block.
            throw new IllegalStateException("asset " + name, e);
        }
    }
}
