/*
 * Lazily holds the query transformation headers fetched from QueryService and drops them when the
 * file service reports a modified QueryTransformation or when the inherited online-status handling
 * sees the datasource come back online. After either reset, the next getTransformations call
 * fetches the headers again.
 */
package com.landarel.client.serverside.cache;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.event.IServerEntityListener;
import com.landarel.client.serverside.event.ServerEntityModifiedEvent;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.QueryService;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.QueryTransformation;

public class QueryTransformationCache extends AbstractSessionCache implements IServerEntityListener{
    private static QueryTransformationCache Instance;

    public static QueryTransformationCache getInstance() {
        if (Instance == null)
            Instance = new QueryTransformationCache();
        return Instance;
    }

    private QueryTransformation[] transformations;

    private QueryTransformationCache() {
        FileService.getInstance().addEntityModifiedListener(this);
    }

    public void entityModified(ServerEntityModifiedEvent event) {
        if(event.getEntity() instanceof QueryTransformation){
            reset();
        }
    }

    public QueryTransformation[] getTransformations() {
        if(transformations==null){
            try {
                transformations=QueryService.getQueryTransformationHeaders();
            } catch (ServerSideException ex) {
                LogUtils.log(ex);
                // On failure an empty array is cached, so later calls return it without asking the
                // server again until the next reset.
                transformations=new QueryTransformation[0];
            }
        }
        return transformations;
    }

    protected void reset() {
        transformations=null;
    }

}
