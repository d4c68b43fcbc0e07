// Stand-in for the Umeng share SDK's UMShareListener (com.umeng.socialize): the app only passes it
// along as a type (the share service can't be had here), so it has no members.
package com.umeng.socialize;

public interface UMShareListener {
}
