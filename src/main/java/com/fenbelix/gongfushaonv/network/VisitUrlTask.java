/*
 * Passes its url to NetworkManager.visitUrl, which blocks on a plain GET, so run() lasts as long
 * as that request.
 */
package com.fenbelix.gongfushaonv.network;

final class VisitUrlTask
        implements Runnable
{
    final LoginManager loginManager;
    final String url;

    VisitUrlTask(LoginManager loginManager, String url)
    {
        this.loginManager = loginManager;
        this.url = url;
    }

    @Override
    public final void run()
    {
        NetworkManager.getInstance(this.loginManager.context).visitUrl(this.url);
    }
}
