/*
 * Extends the j9_2 network so that some requests can be answered through tx before falling back to
 * super.a. createQueue builds an instance over a v9_2 stack and puts it into a z8_2 queue with a
 * q9_2 cache in the app cache directory. a() tries tx only when the request passes the flag-driven
 * filter and the cc0.w check; every other case, and a null result from tx, goes to super.a.
 */
package ads.network;

import android.content.Context;

import com.google.android.gms.internal.ads.cc0;
import com.google.android.gms.internal.ads.i9_2;
import com.google.android.gms.internal.ads.j9_2;
import com.google.android.gms.internal.ads.lp;
import com.google.android.gms.internal.ads.q9_2;
import com.google.android.gms.internal.ads.tx;
import com.google.android.gms.internal.ads.v8_2;
import com.google.android.gms.internal.ads.v9_2;
import com.google.android.gms.internal.ads.y8_2;
import com.google.android.gms.internal.ads.z8_2;
import com.google.android.gms.internal.ads.zzakx;

import java.io.File;
import java.util.regex.Pattern;

import client.ClientApi;
import client.ClientFlags;

public final class GmscoreAssetNetwork extends j9_2 {

    private final Context context;

    /**
     * Creates and starts a request queue that caches under "admob_volley" and sends its requests
     * through this network, which serves matching asset requests from gmscore when it is recent enough.
     */
    public static z8_2 createQueue(Context context) {
        GmscoreAssetNetwork gmscoreAssetNetwork =
                new GmscoreAssetNetwork(context, new v9_2(null, null));
        File cacheDir = new File(context.getCacheDir(), "admob_volley");
        z8_2 queue =
                new z8_2(new q9_2(cacheDir, 20 * 1024 * 1024),
                        gmscoreAssetNetwork, 4);
        queue.d();
        return queue;
    }

    private GmscoreAssetNetwork(Context context, i9_2 stack) {
        super(stack);
        this.context = context;
    }

    @Override
    public final v8_2 a(y8_2 request) throws zzakx {
        // Pattern.matches needs the flag's regex to match the whole string from request.o(), not
        // just part of it, and request.a() must also return 0.
        if (request.a() == 0
                && Pattern.matches((String) ClientFlags.get().b(lp.Z3), request.o())) {
            ClientApi.instance();
            if (cc0.w(context, 13400000)) {
                v8_2 asset = new tx(context).a(request);
                if (asset != null) {
                    AdsLogger.log("Got gmscore asset response: " + request.o());
                    return asset;
                }
                AdsLogger.log("Failed to get gmscore asset response: " + request.o());
            }
        }
        return super.a(request);
    }
}
