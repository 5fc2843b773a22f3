/*
 * Exposes ranking server calls as static methods that each do the same three steps. First, build
 * an ApiLoader on Plugin.getActivity() whose listener reports through Plugin.sendMessage under a
 * per-method tag. Second, put the form fields plus a "ts" timestamp and a "hash" signature into a
 * map. Third, post that map. Results reach the caller only through those callbacks, never as
 * return values. The two list overloads share one endpoint and the RANKING_LIST tag, and the two
 * personal overloads share another endpoint and RANKING_PERSONAL.
 */
package com.dorlavia.plugin.api;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class Ranking
{
    /**
     * Posts the user token to the season endpoint; on success the RANKING_SEASON message carries
     * the string form of the "value" lookup in the response.
     */
    static public void season( String uToken )
    {
        // Every listener in this class follows one scheme: a timeout sends the literal "timeout",
        // an error sends String.valueOf of the "message" lookup so a null lookup arrives as
        // "null", and a success sends the "success" status.
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_SEASON", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_SEASON", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "RANKING_SEASON", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid", uToken);
        lPostMap.put("ts",  ts);
        // The signed string is appID, service key, unique user ID, uToken and ts concatenated
        // without separators; for uToken "u7" and ts "T" it ends in "u7T". One ts variable feeds
        // both the field and the hash, so the two cannot differ.
        lPostMap.put("hash", Utils.Base64SHA256(String.format("%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, ts) , Plugin.getSecretKey()));

        String url = "https://api.dorlavia.com/v3/ranking/season";
        apiLoader.requestPost(url, lPostMap);
    }

    /**
     * Submits a score and player data for the token; pData is posted in the form but is not part
     * of the signed string.
     */
    static public void record( String uToken, Long score, String pData )
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_RECORD", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_RECORD", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                // Success reports the fixed string "0", not anything taken from the response body.
                Plugin.sendMessage( "RANKING_RECORD", "success", String.valueOf(0) );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid",         uToken);
        // Because score is a Long, a null score becomes the text "null" here and in the hash
        // below.
        lPostMap.put("score",       String.valueOf(score));
        lPostMap.put("player_data", pData);
        lPostMap.put("ts",  ts);
        // Score sits between uToken and ts in the signed string; uToken "u7", score 1500 and ts
        // "T" give a string ending "u71500T".
        lPostMap.put("hash", Utils.Base64SHA256(String.format("%s%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, String.valueOf(score), ts) , Plugin.getSecretKey()));

        String url = "https://api.dorlavia.com/v3/ranking/record";
        apiLoader.requestPost(url, lPostMap);
    }

    /**
     * Requests the ranking order with max posted as "limit"; this overload sends no season field.
     */
    static public void list( String uToken, int max )
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_LIST", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_LIST", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "RANKING_LIST", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid",   uToken);
        // max is not range-checked here, so 0 or negative values are posted as they are.
        lPostMap.put("limit", String.valueOf(max));
        lPostMap.put("ts",  ts);
        lPostMap.put("hash",  Utils.Base64SHA256(String.format("%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, ts) , Plugin.getSecretKey()));
        String url = "https://api.dorlavia.com/v3/ranking/order";
        apiLoader.requestPost(url, lPostMap);
    }

    /**
     * Same request as the two-argument list, with an added "season" field.
     */
    static public void list( String uToken, int season, int max )
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_LIST", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_LIST", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "RANKING_LIST", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid",    uToken);
        lPostMap.put("season", String.valueOf(season));
        lPostMap.put("limit",  String.valueOf(max));
        lPostMap.put("ts",  ts);
        // Uses the same signed string as the two-argument overload; season and limit travel in the
        // form but are not part of it.
        lPostMap.put("hash",  Utils.Base64SHA256(String.format("%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, ts) , Plugin.getSecretKey()));
        String url = "https://api.dorlavia.com/v3/ranking/order";
        apiLoader.requestPost(url, lPostMap);
    }

    /**
     * Posts the token to the personal endpoint; results are reported under RANKING_PERSONAL.
     */
    static public void personal( String uToken )
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_PERSONAL", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_PERSONAL", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "RANKING_PERSONAL", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid",  uToken);
        lPostMap.put("ts",  ts);
        lPostMap.put("hash",  Utils.Base64SHA256(String.format("%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, ts) , Plugin.getSecretKey()));
        String url = "https://api.dorlavia.com/v3/ranking/personal";
        apiLoader.requestPost(url, lPostMap);
    }

    /**
     * Season variant of personal; its signed string matches the one-argument form and leaves
     * season out.
     */
    static public void personal( String uToken, int season )
    {
        ApiLoader apiLoader = new ApiLoader(Plugin.getActivity(), new ApiLoader.Listener() {
            @Override
            public void onHttpTimeout() {
                Plugin.sendMessage( "RANKING_PERSONAL", "fail", "timeout" );
            }
            @Override
            public void onHttpError(String error) {
                Plugin.sendMessage( "RANKING_PERSONAL", "fail", String.valueOf(Utils.jsonValue("message", error)) );
            }
            @Override
            public void onHttpSuccess(String data) {
                Plugin.sendMessage( "RANKING_PERSONAL", "success", Utils.jsonValue("value", data).toString() );
            }
        });

        String ts = Utils.currentTimeStamp();

        Map<String, String> lPostMap = new HashMap<>();
        lPostMap.put("uid",   uToken);
        lPostMap.put("season",   String.valueOf(season));
        lPostMap.put("ts",         ts);
        lPostMap.put("hash", Utils.Base64SHA256(String.format("%s%s%s%s%s", Plugin.getAppID(), Plugin.getServiceKey(), Plugin.getUniquUserID(), uToken, ts) , Plugin.getSecretKey()));
        String url = "https://api.dorlavia.com/v3/ranking/personal";
        apiLoader.requestPost(url, lPostMap);
    }
}
