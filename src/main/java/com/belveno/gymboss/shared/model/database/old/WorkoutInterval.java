/*
 * Holds one timed segment of a workout timer as a Sugar ORM row that can also be passed through an
 * Android Parcel. Each interval points to its owning WorkoutTimer. The countdown flag separates a
 * timer's single lead-in countdown from its ordinary intervals, which WorkoutTimer queries
 * separately by that flag and sorts by listOrder. The parcel write and read methods must keep the
 * same field order.
 */
package com.belveno.gymboss.shared.model.database.old;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class WorkoutInterval extends SugarRecord implements Parcelable
{
	private int time;
	private String title;
	private int color;
	private int textColor;
	private WorkoutTimer timer;
	private boolean countdown;
	private int listOrder;



	/**
	 * Builds a zero-second countdown interval; listOrder is not set here and stays at the int
	 * default of 0.
	 */
	public WorkoutInterval()
	{
		super();
		title = "Countdown";
		time = 0;
		color = Color.parseColor("#f8ea02");
		textColor = Color.parseColor("#ffffff");
		countdown = true;
	}



	public WorkoutInterval(boolean countdown)
	{
		this.countdown = countdown;

		// Countdown rows take order 0 and start at zero seconds. Ordinary intervals start at 30
		// seconds with order -1, so a new ordinary interval sorts ahead of positions 1 and up
		// until setListOrder is called.
		if (countdown)
		{
			title = "Countdown";
			time = 0;
			color = Color.parseColor("#f8ea02");
			textColor = Color.parseColor("#ffffff");
			listOrder = 0;
		}
		else
		{
			title = "";
			time = 30;
			color = Color.parseColor("#019545");
			textColor = Color.parseColor("#ffffff");
			listOrder = -1;
		}
	}


	/**
	 * Leaves listOrder at 0, unlike the overload below that takes it explicitly.
	 */
	public WorkoutInterval(String title, int time, int color, int textColor, WorkoutTimer timer, boolean countdown)
	{
		this.countdown = countdown;
		this.title = title;
		this.time = time;
		this.color = color;
		this.textColor = textColor;
		this.timer = timer;
	}


	public WorkoutInterval(String title, int time, int color, int textColor, WorkoutTimer timer, boolean countdown, int listOrder)
	{
		this.countdown = countdown;
		this.title = title;
		this.time = time;
		this.color = color;
		this.textColor = textColor;
		this.timer = timer;
		this.listOrder = listOrder;
	}



	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	public int getTime()
	{
		return time;
	}


	public void setTime(int time)
	{
		this.time = time;
	}


	public int getColor()
	{
		return color;
	}


	public void setColor(int color)
	{
		this.color = color;
	}


	public WorkoutTimer getTimer()
	{
		return timer;
	}


	public void setTimer(WorkoutTimer timer)
	{
		this.timer = timer;
	}


	public boolean isCountdown()
	{
		return countdown;
	}


	public void setCountdown(boolean countdown)
	{
		this.countdown = countdown;
	}


	public int getListOrder()
	{
		return listOrder;
	}


	public void setListOrder(int listOrder)
	{
		this.listOrder = listOrder;
	}


	public int getTextColor()
	{
		return textColor;
	}


	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}


	@Override
	public String toString()
	{
		return "WorkoutInterval{" + "title='" + title + '\'' + ", time=" + time + ", color=" + color + ", textColor=" + textColor + ", timer=" + timer + ", countdown=" + countdown + ", listOrder=" + listOrder + '}';
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.title);
		dest.writeInt(this.time);
		dest.writeInt(this.color);
		dest.writeInt(this.textColor);
		// The timer is written as a nested Parcelable, so the reading side rebuilds its own
		// WorkoutTimer object through that class's CREATOR, including its id.
		dest.writeParcelable(this.timer, 0);
		dest.writeByte(this.countdown ? (byte) 1 : (byte) 0);
		dest.writeInt(this.listOrder);
		// writeValue is used for the id because it is a Long that stays null until the row is
		// saved, and writeValue can carry null.
		dest.writeValue(this.getId());
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	private WorkoutInterval(Parcel in)
	{
		this.title = in.readString();
		this.time = in.readInt();
		this.color = in.readInt();
		this.textColor = in.readInt();
		this.timer = in.readParcelable(WorkoutTimer.class.getClassLoader());
		this.countdown = in.readByte() != 0;
		this.listOrder = in.readInt();
		this.setId((Long) in.readValue(Long.class.getClassLoader()));
	}

	public static final Creator<WorkoutInterval> CREATOR = new Creator<WorkoutInterval>()
	{
		public WorkoutInterval createFromParcel(Parcel source)
		{
			return new WorkoutInterval(source);
		}


		public WorkoutInterval[] newArray(int size)
		{
			return new WorkoutInterval[size];
		}
	};
}
