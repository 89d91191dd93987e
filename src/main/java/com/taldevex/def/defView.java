package com.taldevex.def;

// Definition of a view: its query text and options.
public class defView
{
    private String viewText;
    private boolean isUpdateable;
    private int checkOption;
    private boolean forceNonComposable = false;

    public defView()
    {
    }

    public String getViewText()
    {
        return viewText;
    }

    public void setViewText(String viewText)
    {
        this.viewText = viewText;
    }

    public boolean getIsUpdateable()
    {
        return isUpdateable;
    }

    public int getCheckOption()
    {
        return checkOption;
    }

    public void setForceNonComposable(boolean forceNonComposable)
    {
        this.forceNonComposable = forceNonComposable;
    }
}
