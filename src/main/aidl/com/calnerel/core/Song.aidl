package com.calnerel.core;

parcelable Song;
