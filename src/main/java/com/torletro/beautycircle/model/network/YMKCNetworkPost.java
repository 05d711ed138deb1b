/*
 * Result models for post creation: one holds a new post's id and its two timestamps, the other
 * pairs a main post with its sub-posts.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

public class YMKCNetworkPost {

    // define Model Class to get POST create result
    public static class CreatePostResult extends Model {
    	public Long postId;
    	public Date lastModified;
    	public Date createdTime;
    	
    	public CreatePostResult() {
    		postId = null;
        	lastModified = null;
        	createdTime = null;
    	}
    }
    
    public static class CreatePostsResult extends Model
    {
        /**
         * Each sub-post result has the same id and timestamp fields as the main post.
         */
        public CreatePostResult mainPost;
        public ArrayList<CreatePostResult> subPosts;
    }
}
