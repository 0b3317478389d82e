// Stand-in for the hosting platform: the kind of server node a remote manager runs on.
package com.pb.spectrum.api.remoting;

public enum NodeFilter
{
    Runtime
}
