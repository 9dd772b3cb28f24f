/*
 * Reads Linux proc and sysfs files to report processor load, a processor description and the
 * frequency range. Load is measured from two snapshots of the first /proc/stat line: each is split
 * into counters, and the busy and idle time that passed between the snapshots are compared.
 * syncGetSystemCpuUsage takes both snapshots around a sleep, or callers can pass their own
 * snapshots to getSystemCpuUsage. I/O failures are logged rather than thrown, and the helpers then
 * return -1, null, "..." or what was read so far.
 */
package by.teltavik.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class CPU {

   /**
    * Only the first line is returned, which holds the counters summed over all cores; the result
    * is null if the file cannot be read.
    */
   public static String readSystemStat() {
       RandomAccessFile reader = null;
       String load = null;
       try {
           reader = new RandomAccessFile("/proc/stat", "r");
           load = reader.readLine();
       } catch (IOException ex) {
           L.e(ex);
       } finally {
           try {
               if (reader != null) {
                   reader.close();
               }
           } catch (IOException ex) {
               L.e(ex);
           }
       }
       return load;
   }

   /**
    * Usage is the busy time gained over the total time gained, as a percentage: busy going from
    * 1000 to 1100 and idle from 3000 to 3300 gives 100 / 400 × 100 = 25. A failed parse, no growth
    * in total time or a drop in busy time gives -1.
    */
   public static float getSystemCpuUsage(String before, String after) {

       // The label of this line is followed by two spaces, so splitting on single spaces leaves an
       // empty element at index 1 and the counters start at index 2.
       String[] bb = before.split(" ");
       long idle1 = getSystemIdleTime(bb);
       long cpu1 = getSystemUptime(bb);

       bb = after.split(" ");
       long idle2 = getSystemIdleTime(bb);
       long cpu2 = getSystemUptime(bb);

       float r = -1;
       if (idle1 >= 0 && cpu1 >= 0 && idle2 >= 0 && cpu2 >= 0) {
           if ((cpu2 + idle2) > (cpu1 + idle1) && cpu2 >= cpu1) {
               r = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)) * 100.0f;
           }
       }
       return r;
   }

   /**
    * Sums every counter from index 2 except index 5, the idle column, so the result counts as busy
    * time; a single unparsable field makes the result -1.
    */
   public static long getSystemUptime(String[] stat) {
       long r = 0;
       boolean error = false;
       for (int i = 2; i < stat.length; i++) {
           if (i != 5) {
               try {
                   r += Long.parseLong(stat[i]);
               } catch (NumberFormatException ex) {
                   L.e(ex);
                   r = -1;
                   error = true;
                   break;
               }
           }
       }
       if (error) {
           return -1;
       }

       return r;
   }


   /**
    * Returns the counter at index 5, or -1 if it is not a number.
    */
   public static long getSystemIdleTime(String[] stat) {
       long r;
       try {
           r = Long.parseLong(stat[5]);
       } catch (NumberFormatException ex) {
           L.e(ex);
           r = -1;
       }
       return r;
   }

   /**
    * Blocks the calling thread for pause milliseconds between the two reads; an interrupted sleep
    * is logged and the second read happens early.
    */
   public static float syncGetSystemCpuUsage(long pause) {
       String before = readSystemStat();
       if (before == null) {
           return -1;
       }
       try {
           Thread.sleep(pause);
       } catch (Exception ex) {
           L.e(ex);
       }
       String after = readSystemStat();
       if (after == null) {
           return -1;
       }
       return getSystemCpuUsage(before, after);
   }


   /**
    * Joins every line of /proc/cpuinfo with newlines; on an I/O error the lines read so far are
    * returned.
    */
   public static String cpuInfo() {
       String r = null;
       StringBuffer buff = new StringBuffer();
       RandomAccessFile reader = null;
       try {
           reader = new RandomAccessFile("/proc/cpuinfo", "r");
           do {
               r = reader.readLine();
               if (r != null) {
                   if (buff.length() > 0) {
                       buff.append("\n");
                   }
                   buff.append(r);
               }
           } while (r != null);
       } catch (IOException ex) {
           L.e(ex);
       } finally {
           try {
               if (reader != null) {
                   reader.close();
               }
           } catch (IOException ex) {
               L.e(ex);
           }
       }
       return buff.toString();
   }

   /**
    * Takes the text after the first colon on each of the first two lines of the file.
    */
   public static String cpuShortInfo() {
       String d = null;
       RandomAccessFile reader = null;
       try {
           reader = new RandomAccessFile("/proc/cpuinfo", "r");
           String cpu = reader.readLine().split(":")[1].trim();
           d = cpu + ", BlogoMips = " + reader.readLine().split(":")[1].trim();
       } catch (IOException ex) {
           L.e(ex);
           d = "...";
       } finally {
           try {
               if (reader != null) {
                   reader.close();
               }
           } catch (IOException ex) {
               L.e(ex);
           }
       }
       return d;
   }

   /**
    * t selects the min or max file for cpu0, whose value is in kHz, so 1800000 becomes "1800.0
    * MHz"; any exception, including a non-numeric value, gives "...".
    */
   private static String cpuFreq(String t) {
       RandomAccessFile reader = null;
       String d = null;
       try {
           reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_" + t + "_freq", "r");
           d = String.format("%.1f MHz", (Float.parseFloat(reader.readLine().trim()) / 1000));
       } catch (Exception ex) {
           L.e(ex);
           d = "...";
       } finally {
           try {
               if (reader != null) {
                   reader.close();
               }
           } catch (IOException ex) {
               L.e(ex);
           }
       }
       return d;
   }

   public static String cpuFreqMin() {
       return cpuFreq("min");
   }

   public static String cpuFreqMax() {
       return cpuFreq("max");
   }


}
