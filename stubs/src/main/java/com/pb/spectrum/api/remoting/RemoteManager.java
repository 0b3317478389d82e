// Stand-in for the hosting platform: marks an interface that the server offers to its other
// nodes. The host stand-in runs one node and calls the bean directly.
package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager
{
    String beanName();

    NodeFilter nodeType();

    MessageType destinationType();

    boolean async();
}
