// Stand-in for the ePages platform's LifeCycle listener: doStop() runs when the LifeCycle listened to stops.
package com.epages.commons.lifecycle;

import org.eclipse.jetty.util.component.LifeCycle;

public abstract class EPJLifeCycle implements LifeCycle.Listener {

    @Override
    public void lifeCycleStopping(LifeCycle event) {
	doStop();
    }

    protected abstract void doStop();
}
