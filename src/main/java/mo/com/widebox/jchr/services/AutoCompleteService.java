/*
 * Declares type-ahead lookups that return matching String values for staff fields and roster
 * fields.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

public interface AutoCompleteService {
  public <T> List<String> getCompletionsOfStaff(String field, Long companyId, String startingWord, List<Long> depIds,List<Long> supervisorIds);

  public <T> List<String> getCompletionsOfRoster(String field, Long companyId, String startingWord);
}
