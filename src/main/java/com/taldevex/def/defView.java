package com.taldevex.def;

// Definition of a view: its query text and options.
public class defView
{
    private String viewText;
    private boolean isUpdateable;
    /**
     * Zero until set, while viewText stays null and isUpdateable false until set.
     */
    private int checkOption;
    /**
     * The explicit false matches the default a boolean field would have anyway.
     */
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

    public void setIsUpdateable(boolean isUpdateable)
    {
        this.isUpdateable = isUpdateable;
    }

    public int getCheckOption()
    {
        return checkOption;
    }

    public void setCheckOption(int checkOption)
    {
        this.checkOption = checkOption;
    }

    public void setForceNonComposable(boolean forceNonComposable)
    {
        this.forceNonComposable = forceNonComposable;
    }
}
