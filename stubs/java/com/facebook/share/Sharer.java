// Stand-in for the Facebook SDK's sharer and its share result: not the real SDK;
// the result only carries the id of the post.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
