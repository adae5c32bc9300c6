/*
 * Stores a named workout timer with its round count, alarm type and list position as a Sugar ORM
 * row that can also travel in an Android Parcel. Its intervals are not held in fields. Instead,
 * getIntervals and getCountdown query workout_interval rows whose timer column matches this row's
 * id, so both need the timer to have been saved first. getTime builds the workout length from
 * those query results.
 */
package com.belveno.gymboss.shared.model.database.old;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class WorkoutTimer extends SugarRecord implements Parcelable
{
	private String title;
	private int alarmType;
	private int rounds;
	private int listOrder;



	/**
	 * Defaults for a new timer are 5 rounds, alarm type 1, and list order -1 until a position is
	 * assigned.
	 */
	public WorkoutTimer()
	{
		title = "";
		alarmType = 1;
		rounds = 5;
		listOrder = -1;
	}


	public WorkoutTimer(String title, int alarmType, int rounds, int order)
	{
		this.title = title;
		this.alarmType = alarmType;
		this.rounds = rounds;
		this.listOrder = order;
	}



	/**
	 * Sums the ordinary interval times and multiplies by rounds; the countdown row is excluded by
	 * the countdown = 0 filter in getIntervals. For example, intervals of 15 and 45 seconds over
	 * 30 rounds give 60 x 30 = 1800. An unsaved timer yields 0.
	 */
	public int getTime()
	{
		int time = 0;

		List<WorkoutInterval> intervals = this.getIntervals();
		if (intervals != null)
		{
			for (WorkoutInterval interval : intervals)
			{
				time += interval.getTime();
			}

			time *= this.rounds;
		}

		// the countdown is looked up but not added to the total
		this.getCountdown();

		return time;
	}


	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	public int getRounds()
	{
		return rounds;
	}


	public void setRounds(int rounds)
	{
		this.rounds = rounds;
	}


	public int getListOrder()
	{
		return listOrder;
	}


	public void setListOrder(int listOrder)
	{
		this.listOrder = listOrder;
	}


	public int getAlarmType()
	{
		return alarmType;
	}


	public void setAlarmType(int alarmType)
	{
		this.alarmType = alarmType;
	}


	public ArrayList<WorkoutInterval> getIntervals()
	{
		if (this.getId() != null)
		{
			String id = this.getId().toString();
			String[] args = {id};

			// The countdown = 0 condition leaves out the lead-in countdown, and rows come back in
			// ascending list_order.
			List<WorkoutInterval> intervals = WorkoutInterval.findWithQuery(WorkoutInterval.class, "SELECT * FROM workout_interval WHERE timer = ? AND countdown = 0 ORDER BY list_order",
					args);

			return new ArrayList<>(intervals);
		}
		else
		{
			// An unsaved timer has no id to match, so null is returned rather than an empty list;
			// getTime checks for this.
			return null;
		}
	}


	public WorkoutInterval getCountdown()
	{
		if (this.getId() != null)
		{
			String id = this.getId().toString();
			String[] args = {id};

			List<WorkoutInterval> intervals = WorkoutInterval.find(WorkoutInterval.class, "timer = ? AND countdown = 1", args);

			// Only the first matching countdown row is used if several exist. Null is returned
			// when none match or the timer is unsaved.
			if (intervals != null && intervals.size() > 0)
			{
				return intervals.get(0);
			}
		}

		return null;
	}


	@Override
	public String toString()
	{
		return "WorkoutTimer{" + "title='" + title + '\'' + ", alarmType=" + alarmType + ", rounds=" + rounds + ", listOrder=" + listOrder + '}';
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
		// The ints are written boxed through writeValue and read back with readValue and an
		// unboxing cast, so both sides must keep this order.
		dest.writeValue(this.alarmType);
		dest.writeValue(this.rounds);
		dest.writeValue(this.listOrder);
		dest.writeValue(this.getId());
	}


	private WorkoutTimer(Parcel in)
	{
		this.title = in.readString();
		this.alarmType = (int) in.readValue(Integer.class.getClassLoader());
		this.rounds = (int) in.readValue(Integer.class.getClassLoader());
		this.listOrder = (int) in.readValue(Integer.class.getClassLoader());
		this.setId((Long) in.readValue(Long.class.getClassLoader()));
	}

	public static final Parcelable.Creator<WorkoutTimer> CREATOR = new Parcelable.Creator<WorkoutTimer>()
	{
		public WorkoutTimer createFromParcel(Parcel source)
		{
			return new WorkoutTimer(source);
		}


		public WorkoutTimer[] newArray(int size)
		{
			return new WorkoutTimer[size];
		}
	};


	/**
	 * Compares title, alarm type, rounds and list order but not the database id, so two distinct
	 * rows with the same fields are equal. hashCode uses the same fields to stay consistent with
	 * this.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof WorkoutTimer))
		{
			return false;
		}

		WorkoutTimer that = (WorkoutTimer) o;

		if (alarmType != that.alarmType)
		{
			return false;
		}
		if (rounds != that.rounds)
		{
			return false;
		}
		if (listOrder != that.listOrder)
		{
			return false;
		}
		return !(title != null ? !title.equals(that.title) : that.title != null);
	}


	@Override
	public int hashCode()
	{
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + alarmType;
		result = 31 * result + rounds;
		result = 31 * result + listOrder;
		return result;
	}
}
