package com.fenbelix.gongfushaonv.network;

final class VisitUrlTask
        implements Runnable
{
    final LoginManager loginManager;
    final String url;

    VisitUrlTask(LoginManager paramLoginManager, String paramString)
    {
        this.loginManager = paramLoginManager;
        this.url = paramString;
    }

    @Override
    public final void run()
    {
        NetworkManager.getInstance(this.loginManager.context).visitUrl(this.url);
    }
}
