/*
 * Holds one recipient rule: three lists of RecipientItem for jobs, units and above units, plus
 * display text and a validity flag that RecipientCombos sets after parsing. buildItemList flattens
 * the three lists into one sequence, with a localized header item before each non-empty group.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class RecipientRule {
    private String label;
    private ArrayList aboves;
    private ArrayList units;
    private ArrayList jobs;
    private String summary;
    private boolean valid;

    /**
     * The lists are created here, so the getters never return null and the add methods work at
     * once. The getters return the live lists, not copies.
     */
    public RecipientRule() {
        this.jobs = new ArrayList();
        this.units = new ArrayList();
        this.aboves = new ArrayList();
    }
    
    public void addAbove(RecipientItem above){
        this.aboves.add(above);
    }
    
    public void addJob(RecipientItem job){
        this.jobs.add(job);
    }
    
    public void addUnit(RecipientItem unit){
        this.units.add(unit);
    }

    public ArrayList getAboves() {
        return aboves;
    }
    
    /**
     * Each header is a new RecipientItem with id -1000 and the localized group title as its name.
     * Groups come in the order jobs, units, above units, and empty ones are left out. For example,
     * 2 jobs, no units and 1 above give five items: "Jobs", job, job, "Above Units", above. A rule
     * with no items gives an empty list.
     */
    public ArrayList buildItemList()
    {
        ArrayList items = new ArrayList();
        
        if (!jobs.isEmpty())
        {
            RecipientItem item = new RecipientItem();
            item.setId(-1000);
            item.setName(AppUtils.localize("Jobs"));
            
            items.add(item);
            items.addAll(jobs);
        }
        
        if (!getUnits().isEmpty())
        {
            RecipientItem item = new RecipientItem();
            item.setId(-1000);
            item.setName(AppUtils.localize("Units"));
            
            items.add(item);
            items.addAll(getUnits());
        }
        
        if (!aboves.isEmpty())
        {
            RecipientItem item = new RecipientItem();
            item.setId(-1000);
            item.setName(AppUtils.localize("Above Units"));
            
            items.add(item);
            items.addAll(aboves);
        }
        
        return items;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList getJobs() {
        return jobs;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList getUnits() {
        return units;
    }

    public boolean isValid() {
        return valid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
