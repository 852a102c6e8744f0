package com.s10r.manager.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PasswordEntry extends ManagerItem {

	private String id;
	private String password;
	private String url;
	private int usageCnt = 0;
	private Date lastUsed;
	private Date lastUpdatedOnSite;
	private List<ItemLabel> labels = new ArrayList<ItemLabel>();

	public PasswordEntry(String name, String password) {
		super(name);
		this.password = password;
	}

	public void accept(DataVisitor visitor) {
		visitor.visit(this);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		notifyEdit();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		notifyEdit();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		notifyEdit();
	}

	public int getUsageCnt() {
		return usageCnt;
	}

	public void setUsageCnt(int usageCnt) {
		this.usageCnt = usageCnt;
		notifyEdit();
	}

	public Date getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
		notifyEdit();
	}

	public Date getLastUpdatedOnSite() {
		return lastUpdatedOnSite;
	}

	public void setLastUpdatedOnSite(Date lastUpdatedOnSite) {
		this.lastUpdatedOnSite = lastUpdatedOnSite;
		notifyEdit();
	}

	/**
	 * Counts one use: the usage count rises and last used becomes now.
	 */
	public void incUsageCount() {
		usageCnt++;
		setLastUsed(new Date());
	}

	/**
	 * Whole days since the password was last updated on its site, or since the entry was created
	 * when that date is unknown.
	 */
	public int getPasswordAge() {
		Date since = lastUpdatedOnSite != null ? lastUpdatedOnSite : getCreated();
		if (since == null) {
			return 0;
		}
		return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - since.getTime());
	}

	public List<ItemLabel> getLabels() {
		return labels;
	}

	/**
	 * A label the entry already carries is not added twice.
	 */
	public void addLabel(ItemLabel label) {
		if (!labels.contains(label)) {
			labels.add(label);
			notifyEdit();
		}
	}

	public void removeLabel(ItemLabel label) {
		labels.remove(label);
		notifyEdit();
	}

	public void removeAllLabels() {
		labels.clear();
		notifyEdit();
	}

	public boolean hasLabel(ItemLabel label) {
		return labels.contains(label);
	}

	/**
	 * The label names joined by ", ", for example "mail, work".
	 */
	public String getLabelsString() {
		StringBuffer sb = new StringBuffer();
		for (ItemLabel label : labels) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(label.getName());
		}
		return sb.toString();
	}

	/**
	 * Equal entries hold the same values in every field the merge compares, so a merge skips
	 * them; labels are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PasswordEntry)) {
			return false;
		}
		PasswordEntry other = (PasswordEntry) obj;
		return Objects.equals(getName(), other.getName())
				&& Objects.equals(id, other.id)
				&& Objects.equals(password, other.password)
				&& Objects.equals(getDescription(), other.getDescription())
				&& usageCnt == other.usageCnt
				&& Objects.equals(getCreated(), other.getCreated())
				&& Objects.equals(getLastUpdated(), other.getLastUpdated())
				&& Objects.equals(lastUsed, other.lastUsed)
				&& Objects.equals(url, other.url);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}

	public String toString() {
		return "PasswordEntry(name = " + getName() + ")";
	}
}
