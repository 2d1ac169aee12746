package com.landarel.jws;

import com.landarel.client.Client;
import com.landarel.client.util.Resources;

/**
 * Responsible for iPad starting in JWS enviroment
 * 
 * @see Client
 */
public class IPadStarter {

    /**
     * Starts iPad application.
     * 
     * @param args arguments to be passed to iPad.
     *            Should be commad line arguments.
     * @see Client#main(String[]) 
     */
    public static void main(String[] args) {
        ResourceExtractor resourceExtractor = new ResourceExtractor(Resources.getIpadHome());
        resourceExtractor.extract();
        Client.main(args);
    }
    
}
