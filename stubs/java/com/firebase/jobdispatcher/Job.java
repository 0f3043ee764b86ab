// Stand-in for firebase-jobdispatcher's Job (the library is not served here): the service that
// runs it and its tag.
package com.firebase.jobdispatcher;

public class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;

    Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Takes a null tag or service, which the library's build rejects.
         */
        public Job build() {
            return new Job(service, tag);
        }
    }
}
